package app.map.marker

import geo.LatLng

open class Marker {
    val markerId: String
    val latitude: Double
    val longitude: Double
    var position: LatLng
    var text: String? = null
    var clickable : Boolean = false
    var heading : Float = 0.0F
    val id get() = markerId
    val lat get() = latitude
    val lng get() = longitude
    val lon get() = longitude

    constructor(latitude: Double, longitude: Double, markerId: String) {
        this.latitude = latitude
        this.longitude = longitude
        this.markerId = markerId
        this.position = LatLng(0.0,0.0)
    }

    constructor(markerId: String, latitude: Double, longitude: Double, markerText: String?) : this(latitude, longitude, markerId) {
            text = markerText
        }

    @JvmOverloads
    constructor(
        markerId: String,
        latitude: Double,
        longitude: Double,
        coordinate: LatLng,
        markerText: String? = null,
    ) : this(latitude, longitude, markerId) {
        this.position = coordinate
        this.text = markerText
    }

    constructor(markerId: String, latitude: Double, longitude: Double, data: String, flag:Boolean) : this(latitude, longitude, markerId) {
        this.text = data
        this.clickable = flag
    }
}
