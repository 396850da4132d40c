/*
 * Map marker for a stop that carries a display name in label, with no extra object passed to the
 * Marker base.
 */
package app.map

import geo.LatLng
import app.map.marker.Marker

class MapStop(id: String,latitude: Double, longitude:Double,coordinate: LatLng,name:String) : Marker(id,latitude, longitude,coordinate,null) {
    val label: String

    init {
        this.label = name

    }

}
