/*
 * Logs the page number, then fetches one page of POIs in a venue for the category keyword, queried
 * with a center point. The repository gets the venue id, the location converted with toLatLon, an
 * offset of 100 and the page.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.utils.logD
import com.bramerel.dropin.core.utils.toLatLon
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.poisInVenueWithDistance(
    page: Int,
    model: SearchByCategoryViewModel,
    searchCategory: String,
    theVenue: Venue,
    currentLocation: RoutePlanningPoint?
): List<Poi> {

    ("sortPoiBySubcategoryWithinVenue query page:" + page).logD(
        "SearchByCategoryViewModel"
    )

    return model.poiRepository.getPoisInVenueWithDistance(
        keyword = searchCategory,
        venueId = theVenue.id,
        center = currentLocation!!.toLatLon(),
        offset = 100,
        page = page
    )
}
