/*
 * Mirrors the category-tree fetch of CategoryRemoteApi as a plain suspending call, with
 * featureType defaulting to POI.
 */
package com.bramerel.dropin.core.data.remote.api

import com.bramerel.dropin.core.data.remote.model.CategoryTreeResult
import com.bramerel.dropin.core.data.remote.model.MapServerResult

interface CategoryRemoteDelegate {
  suspend fun getCategories(
    featureType: String = "POI",
  ): MapServerResult<List<CategoryTreeResult>>
}
