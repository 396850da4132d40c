package com.bramerel.map.mapxusmap.api.services.model.planning

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One point of a route request: longitude first, as the route service expects, with the building
 * and floor it stands on when indoors.
 */
@Parcelize
data class RoutePlanningPoint @JvmOverloads constructor(
    val lon: Double,
    val lat: Double,
    val buildingId: String? = null,
    val floorId: String? = null,
) : Parcelable
