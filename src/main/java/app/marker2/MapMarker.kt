/*
 * A Marker with a name, passing null as the fifth constructor argument.
 */
package app.marker2

import geo.LatLng
import app.map.marker.Marker

class MapMarker(
    id: String, latitude: Double, longitude: Double,
    coordinate: LatLng,
    val name: String
) : Marker(id, latitude, longitude, coordinate, null)
