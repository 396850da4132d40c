package com.galbefen.map

/**
 * One point of a line drawn on the map: its position (lon, lat), its absolute pixel position at
 * the current zoom (recomputed on zoom through the setters) and the line colour.
 */
class MapLine(
    val lon: Double,
    val lat: Double,
    var absX: Double,
    var absY: Double,
    val colorCode: Int,
)
