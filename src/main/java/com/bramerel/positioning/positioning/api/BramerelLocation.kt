package com.bramerel.positioning.positioning.api

/** A positioning fix: where, on which building and floor (when indoors), and how accurate (m). */
class BramerelLocation(
    val latitude: Double,
    val longitude: Double,
    val buildingId: String? = null,
    val bramerelFloor: BramerelFloor? = null,
    val accuracy: Float = 0f,
)
