/*
 * Extends Marker with name and link strings; id, coordinates and label pass straight through to
 * Marker.
 */
package app.map.model

import geo.LatLng
import app.map.marker.Marker

class StopMarker(
    id: String,
    lat: Double,
    lng: Double,
    coordinate: LatLng,
    label: String?,
    val name: String,
    val link: String
) : Marker(id, lat, lng, coordinate, label)
