package com.galbefen.dao

/**
 * One public transport stop found by a search: its position, name, stop id and route type.
 */
data class PtStopSearch(
    val lat: Double,
    val lon: Double,
    val locName: String,
    val stopId: String,
    val routeType: String
)
