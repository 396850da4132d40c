package com.bramerel.dropin.core.beans

/** What the host is told about a POI. */
data class PoiInfo(
    val poiId: String,
    val name: String,
    val buildingId: String?,
    val venueId: String,
    val floor: String?,
    val floorId: String?,
    val coordinate: Coordinate,
)
