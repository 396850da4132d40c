package com.galbefen.dao

/**
 * One railway station found by a search: its position and name.
 */
data class RailStopData(
    val lat: Double,
    val lon: Double,
    val locName: String
)
