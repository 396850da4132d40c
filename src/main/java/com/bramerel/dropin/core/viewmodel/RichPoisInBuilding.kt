/*
 * Logs the page number, then fetches one page of POIs for the category keyword within one building
 * through getRichPoiInBuilding. It passes the building id, a fixed offset of 100 and the page. No
 * center point is given.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.repository.getRichPoiInBuilding
import com.bramerel.dropin.core.utils.logD
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.richPoisInBuilding(
    page: Int,
    model: SearchByCategoryViewModel,
    searchCategory: String,
    theBuilding: Building
): List<Poi> {

    ("sortPoiBySubcategoryWithinBuilding query page:" + page).logD(
        "SearchByCategoryViewModel"
    )

    return model.poiRepository.getRichPoiInBuilding(
        keyword = searchCategory,
        buildingId = theBuilding.buildingId,
        offset = 100,
        page = page
    )
}
