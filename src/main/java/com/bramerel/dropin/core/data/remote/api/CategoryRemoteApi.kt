package com.bramerel.dropin.core.data.remote.api

import com.bramerel.dropin.core.data.remote.model.CategoryTreeResult
import com.bramerel.dropin.core.data.remote.model.MapServerResult
import uq.f_2
import uq.s_2
import uq.t_2

interface CategoryRemoteApi {
  /**
   * featureType defaults to POI, the same as CategoryRemoteDelegate.
   */
  @f_2("api/v1/categories/tree")
  suspend fun getCategories(
    @t_2("featureType") featureType: String = "POI",
  ): MapServerResult<List<CategoryTreeResult>>

  /**
   * This path starts with theme, not api/v1.
   */
  @f_2("{theme}/category/category.json")
  suspend fun getCategoryTrees(
    @s_2("theme") theme: String,
  ): MapServerResult<List<CategoryTreeResult>>
}
