package app.map.listener

/** Told when markers of a layer (markerType) are tapped on the map; markers holds the ones hit. */
interface MarkerClickListener {
    fun onMarkerTap(markerType: String, markers: List<*>)
}
