/*
 * Parses a JSON array of charging stations and adds one marker per entry to the charging station
 * layer, with station_id as the marker name. If that layer is null, nothing is added, and a JSON
 * error stops the loop while keeping the markers already added.
 */
package app.torrovio

import mapdata.MapState
import app.map.marker.Marker
import app.util2.UiHelper
import org.json.JSONArray
import org.json.JSONException

object ChargerStationCallback : (String) -> Unit {
    override fun invoke(res: String) {
        try {
            val arr = JSONArray(res)
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val chName = o.getString("station_id")
                val chLat = o.getDouble("lat")
                val chLon = o.getDouble("lng")
                MapState.chargingStation?.addMarker(Marker(chLat, chLon, chName))
            }
        } catch (e: JSONException) {
            UiHelper.logDebug(e.toString())
        }
    }
}
