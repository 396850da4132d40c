/*
 * Logs the page number, then fetches one page of POIs for the category keyword inside a single
 * building. The center for the distance query is the given location converted with toLatLon. The
 * repository gets the building id, a fixed offset of 100 and the page index.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.utils.logD
import com.bramerel.dropin.core.utils.toLatLon
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.poisInBuildingWithDistance(
    page: Int, model: SearchByCategoryViewModel,
    searchCategory: String,
    theBuilding: Building,
    currentLocation: RoutePlanningPoint?
): List<Poi> {

    ("sortPoiBySubcategoryWithinBuilding query page:" + page).logD(
        "SearchByCategoryViewModel"
    )

    return model.poiRepository.getAllPoisInBuildingsWithDistance(
        keyword = searchCategory,
        buildingId = theBuilding.buildingId,
        center = currentLocation!!.toLatLon(),
        offset = 100,
        page = page
    )
}
