package com.bramerel.map.mapxusmap.api.services

import com.bramerel.map.mapxusmap.api.services.model.indoorcoding.IndoorCodingResult

/**
 * Finds the building and floor at a point. The map server serves no such lookup to this app, so
 * nothing is found: callers then keep the point outdoors.
 */
class IndoorCoding private constructor() {
    private var destroyed = false

    suspend fun indoorCoding(lat: Double, lon: Double, ordinal: Int): IndoorCodingResult? = null

    fun destroy() {
        destroyed = true
    }

    companion object {
        @JvmStatic
        fun newInstance() = IndoorCoding()
    }
}
