/*
 * A position given as latitude and longitude, with an optional building and floor.
 */
package com.bramerel.dropin.core.beans

import com.bramerel.positioning.positioning.api.BramerelFloor

data class LocationInfo(
    val latitude: Double,
    val longitude: Double,
    val building: String?,
    val floorInfo: BramerelFloor?
)
