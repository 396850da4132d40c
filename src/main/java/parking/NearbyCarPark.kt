package parking

import app.map.marker.Marker

/** A car park near the user, as a map marker with its display label. */
class NearbyCarPark(latitude: Double, longitude: Double, markerId: String, val label: String) :
    Marker(latitude, longitude, markerId)
