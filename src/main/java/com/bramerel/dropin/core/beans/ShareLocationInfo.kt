/*
 * A shared location's coordinates, plus optional building, venue and floor ids.
 */
package com.bramerel.dropin.core.beans

data class ShareLocationInfo(
    val lat: Double,
    val lon: Double,
    val buildingId: String?,
    val venueId: String?,
    val floorId: String?
)
