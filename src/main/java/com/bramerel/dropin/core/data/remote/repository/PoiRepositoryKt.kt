/*
 * Adds shortcuts on PoiRepository that run the venue or building rich-POI query and keep only the
 * POI list, discarding the total count.
 */
package com.bramerel.dropin.core.data.remote.repository

import com.bramerel.dropin.core.data.remote.model.Poi

suspend fun PoiRepository.getPoisInVenue(
    category: String? = "",
    keyword: String? = "",
    venueId: String,
    offset: Int,
    page: Int
): List<Poi> {
    // .first takes the list from the (list, count) pair; arguments are forwarded unchanged,
    // including null category or keyword.
    return getRichPoiInVenueWithTotalCount(
        category = category,
        keyword = keyword,
        venueId = venueId,
        offset = offset,
        page = page
    ).first
}

suspend fun PoiRepository.getRichPoiInBuilding(
    category: String? = "",
    keyword: String? = "",
    buildingId: String,
    offset: Int,
    page: Int
): List<Poi> {
    return getRichPoiInBuildingWithTotalCount(
        category = category,
        keyword = keyword,
        buildingId = buildingId,
        offset = offset,
        page = page
    ).first
}

private const val TAG = "PoiRepository"
