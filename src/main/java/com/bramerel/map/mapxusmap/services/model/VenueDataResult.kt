/*
 * Holds venue records and a count, defaulting to an empty list and zero.
 */
package com.bramerel.map.mapxusmap.services.model

import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo

internal data class VenueDataResult(
    var venues: List<VenueInfo> = listOf(),
    val total: Int = 0
)
