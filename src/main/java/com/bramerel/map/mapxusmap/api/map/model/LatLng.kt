package com.bramerel.map.mapxusmap.api.map.model

import android.location.Location

/** A point on the indoor map, in degrees. */
data class LatLng(val latitude: Double, val longitude: Double) {
    /** Great-circle distance in metres. */
    fun distanceTo(other: LatLng): Double {
        val result = FloatArray(1)
        Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, result)
        return result[0].toDouble()
    }
}

/** The box between its south-west and north-east corners. */
data class LatLngBounds(val southwest: LatLng, val northeast: LatLng)
