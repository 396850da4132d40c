package trafficsign

import app.map.marker.Marker

/** A traffic sign shown on the map; [text] carries its description. */
class TrafficSign(id: String, lat: Double, lon: Double, text: String?) : Marker(id, lat, lon, text)
