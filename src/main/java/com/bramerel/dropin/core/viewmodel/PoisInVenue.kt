/*
 * Logs the requested page, then fetches that page of POIs in a venue for the category keyword
 * through getPoisInVenue. It passes the venue id, a fixed offset of 100 and the page. No location
 * or center is passed.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.data.remote.repository.getPoisInVenue
import com.bramerel.dropin.core.utils.logD
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.poisInVenue(
    page: Int,
    model: SearchByCategoryViewModel,
    searchCategory: String,
    theVenue: Venue
): List<Poi> {

    ("sortPoiBySubcategoryWithinVenue query page:" + page).logD(
        "SearchByCategoryViewModel"
    )

    return model.poiRepository.getPoisInVenue(
        keyword = searchCategory,
        venueId = theVenue.id,
        offset = 100,
        page = page
    )
}
