/*
 * Holds an immutable snapshot of a route in progress: ordered steps, integer positions into them
 * and a completion flag; the default is an empty route with every index zero.
 */
package com.bramerel.dropin.core.viewmodel

import androidx.annotation.DrawableRes
import com.bramerel.map.mapxusmap.api.map.model.LatLng

data class RouteStartUIState(
    val stepList: List<Step> = emptyList(),
    val doneIndex: Int = 0,
    val userIndex: Int = 0,
    val instructionIndex: Int = 0,
    val currentWayPointIndex: Int = 0,
    val currentStep: Step? = null,
    val isComplete: Boolean = false,
) {
    /**
     * waypointDistance defaults to NaN, and every comparison with NaN is false, so a check such as
     * distance < 10 fails for steps without a distance.
     */
    data class Step(
        @DrawableRes val iconRes: Int,
        val description: String,
        val buildingName: String,
        val latLng: LatLng,
        val desName: String,
        val floorId: String? = null,
        val venueId: String? = null,
        val buildingId: String? = null,
        val isHeadingWayPoint: Boolean = false,
        val isWaypoint: Boolean = false,
        val wayPoint: WayPoint? = null,
        val waypointDistance: Double = Double.NaN
    )
}
