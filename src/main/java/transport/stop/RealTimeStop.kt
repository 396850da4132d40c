/*
 * Map marker for a stop, adding an optional sequence, a name and a JSON array of real-time data.
 */
package transport.stop

import app.map.marker.Marker
import geo.LatLng
import org.json.JSONArray

class RealTimeStop(
    id: String,
    latitude: Double,
    longitude: Double,
    coordinate: LatLng,
    markerCaption: String?,
    val sequence: Int?,
    val name: String,
    val realTimeData: JSONArray,
) : Marker(
    id,
    latitude,
    longitude,
    coordinate,
    markerCaption,
)
