/*
 * Retrofit endpoints that fetch category trees, either from a versioned API by feature type or
 * from a file path chosen by theme.
 */
package com.bramerel.dropin.core.data.remote.api

import com.bramerel.dropin.core.data.remote.model.CategoryTreeResult
import com.bramerel.dropin.core.data.remote.model.MapServerResult
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface CategoryRemoteApi {
  /**
   * With no argument, featureType is sent as POI.
   */
  @GET("api/v1/categories/tree")
  suspend fun getCategories(
    @Query("featureType") featureType: String = "POI",
  ): MapServerResult<List<CategoryTreeResult>>

  /**
   * This path has no api prefix; theme becomes its first segment under the base URL.
   */
  @GET("{theme}/category/category.json")
  suspend fun getCategoryTrees(
    @Path("theme") theme: String,
  ): MapServerResult<List<CategoryTreeResult>>
}
