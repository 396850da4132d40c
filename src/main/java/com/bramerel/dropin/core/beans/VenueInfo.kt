package com.bramerel.dropin.core.beans

/** What the host is told about a venue: its name, address, bounds and buildings. */
data class VenueInfo(
    val nameWithLocale: String?,
    val id: String,
    val address: String,
    val bounds: Bounds,
    val buildings: List<BuildingInfo>,
) {
    val venueId: String
        get() = id
}
