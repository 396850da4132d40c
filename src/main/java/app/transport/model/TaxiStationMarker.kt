/*
 * A Marker whose id is the station id as text, which also keeps the station's name, type, rawLat
 * and order.
 */
package app.transport.model

import app.map.marker.Marker

class TaxiStationMarker(
    id: Int, val name: String, val type: String, val rawLat: Double,
    latitude: Double, longitude: Double, val order: Int
) : Marker(latitude, longitude, id.toString()) {
    var count: Int = 0
    /**
     * The marker's text shows rawLat rather than the name.
     */
    init { text = rawLat.toString() }
}
