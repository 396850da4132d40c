/*
 * Turns a JSON array of nearby stops into TaxiStationMarker objects, registering each with
 * NearbyMarkers and appending it to the caller's results list. Existing markers are cleared first,
 * then stops whose type is not enabled for fromView are skipped. Whether parsing finishes or
 * fails, a MarkerCallbackTask is posted to the UI thread with the results collected so far.
 */
package app.nearby2

import app.transport.model.TaxiStationMarker
import app.util2.UiHelper
import com.galbefen.MainActivity
import org.json.JSONArray
import org.json.JSONException

class NearbyStopParser(
    private val jsonText: String,
    private val fromView: String,
    private val results: ArrayList<TaxiStationMarker>,
    private val activity: MainActivity,
    private val callback: (ArrayList<TaxiStationMarker>, List<*>) -> Unit
) {


    fun parse() {
        try {
            // Markers are cleared before parsing, so a malformed reply still leaves the shared set
            // empty; results itself is not cleared and gets appended to.
            NearbyMarkers.clearAllMarkers()
            val jsonArray = JSONArray(jsonText)
            val length = jsonArray.length()
            for (i in 0 until length) {
                val stopData = jsonArray.getJSONObject(i)
                // A type code missing from the table becomes an empty name, which is still passed
                // to the enabled check below.
                val typeName = NearbyMarkers.typeCodes[stopData.getString("type")] ?: ""
                if (!NearbyMarkers.isMarkerEnabled(
                        typeName,
                        fromView
                    )
                )
                    continue
                var stopID = stopData.getInt("id")
                var exitID = 0
                // Exits are keyed by their station: for type MTREXIT, id 7 and stationID 3, the
                // marker gets stopID 3 and exitID 7; other types keep exitID 0.
                if (stopData.getString("type") == "MTREXIT") {
                    stopID = stopData.getInt("stationID")
                    exitID = stopData.getInt("id")
                }
                val name = stopData.getString("name")
                val dist = stopData.getDouble("dist")
                val shape = stopData.getJSONArray("shape")
                // The shape array is read as latitude at index 0 and longitude at index 1.
                val stopLat = shape.getDouble(0)
                val stopLng = shape.getDouble(1)
                val marker =
                    TaxiStationMarker(stopID, name, typeName, dist, stopLat, stopLng, exitID)


                UiHelper.logDebug(
                    "[sql batch][pt marker] fromView = " + fromView
                            + ", name = " + name
                            + " , distance = " + dist
                            + " , stopLat = " + stopLat
                            + " , stopLng = " + stopLng
                            + " , stopID = " + stopID
                            + " , type = " + typeName
                )
                NearbyMarkers.addTaxiStationMarker(marker)
                results.add(marker)
            }
        } catch (e: JSONException) {
            UiHelper.logDebug("Error: $e, $jsonText")
        } catch (e: IllegalStateException) {
            UiHelper.logDebug("Error: $e, $jsonText")
        } finally {
            activity.runOnUiThread(
                MarkerCallbackTask(
                    callback,
                    results
                )
            )
        }
    }
}
