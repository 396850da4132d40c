package app.map.marker

open class TextMarker : Marker {
    var label: String? = null

    constructor(markerId: String, latitude: Double, longitude: Double, markerText: String?) : super(markerId, latitude, longitude, markerText)

    constructor(latitude: Double, longitude: Double, markerId: String, text: String?, labelText: String?) : super(markerId, latitude, longitude, text) {
        label = labelText
    }
}
