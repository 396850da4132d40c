package app.map.marker

import geo.LatLng

/**
 * One point of a line, in degrees. position (also read as world) holds its tile coordinates at
 * the zoom last projected; pixel holds where it was last drawn on screen.
 */
class LatLngPoint(val latitude: Double, val longitude: Double) {
    val offsetX: Double get() = latitude
    val offsetY: Double get() = longitude
    val lat: Double get() = latitude
    val lng: Double get() = longitude
    val position = LatLng(0.0, 0.0)
    val world: LatLng get() = position
    val pixel = LatLng(0.0, 0.0)
}
