package app.data

/** Told of the markers of one type tapped on the street-parking map. */
interface ResultHandler {
    fun reportStreetParkingMarkers(markerType: String, markers: List<*>)
}
