/*
 * A map marker that also carries a link URL and place name, placed by id, coordinates and heading,
 * with its text set to null.
 */
package place.model

import app.map.marker.Marker

class LinkedPlace(
    id: String,
    latitude: Double,
    longitude: Double,
    val url: String,
    val placeName: String,
    heading: Float
) : Marker(latitude, longitude, id) {
    init {
        this.heading = heading
        this.text = null
    }
}
