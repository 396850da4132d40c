/*
 * Reads a raw server response in the way chosen by kind and passes the result to callback, whose
 * expected function type also depends on kind: kinds 0 and 4 pass text through, kinds 1 and 2 fill
 * shared marker layers and then call a no-argument callback, and kind 3 always delivers a
 * JSONArray. The callback cast is unchecked, so a callback of the wrong shape fails with
 * ClassCastException only when it is invoked.
 */
package app.torrovio

import android.os.Build
import app.cycle.cycleParkingSpace
import app.geo.NamedLocation
import app.map.marker.Marker
import app.trafficsign.BitOps
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.MainActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles an API response and passes the result to [callback]; [kind] selects how the response is read.
 */
class ApiCallbackHandler(
    private val kind: Int,
    private val callback: Any
) : (Any?) -> Unit {

    /**
     * For kinds 0 to 4, data must be a String; a null or non-String value throws
     * ClassCastException before any parsing.
     */
    override fun invoke(data: Any?) {
        when (kind) {
            0 -> {
                val res = data as String
                @Suppress("UNCHECKED_CAST")
                val cb = callback as (String) -> Unit
                cb(res)
            }

            1 -> { // Traffic sign markers (SC / RLC)
                val res = data as String
                try {
                    // Both lists are emptied first, so each response replaces the previous
                    // markers; if parsing fails partway, markers added before the failure remain
                    // and the callback is not called.
                    BitOps.trafficSignSCMarkerList.clearMarkers()
                    BitOps.trafficSignRLCMarkerList.clearMarkers()
                    // On API 31 and above the text is parsed as it is; below that, every backslash
                    // is removed first, so [{\"TYPE\":\"SC\"}] becomes [{"TYPE":"SC"}].
                    val dataArray = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        JSONArray(res)
                    } else {
                        JSONArray(res.replace("\\",""))
                    }
                    for (i in 0 until dataArray.length()) {
                        val obj = dataArray.getJSONObject(i)
                        val type = obj.getString("TYPE")
                        val name = obj.getString("NAME")
                        // LAT and LNG arrive as strings and are converted here; non-numeric text
                        // throws NumberFormatException, which the JSONException handler below does
                        // not catch.
                        val lat = obj.getString("LAT").toDouble()
                        val lng = obj.getString("LNG").toDouble()
                        // The array index i becomes the location's id, so ids are 0, 1, 2 and so
                        // on in response order.
                        val dataObj = NamedLocation(i, name, type, MainActivity.mapCacheD, lat, lng)
                        // Entries whose TYPE is neither SC nor RLC are parsed but not added to any
                        // list.
                        if(type == "SC") {
                            BitOps.trafficSignSCMarkerList.addMarker(dataObj)
                        } else if(type == "RLC") {
                            BitOps.trafficSignRLCMarkerList.addMarker(dataObj)
                        }
                    }

                    // The callback runs only after every entry has been parsed.
                    @Suppress("UNCHECKED_CAST")
                    val cb = callback as () -> Unit
                    cb()
                } catch (e: JSONException) {
                    // On malformed JSON, the error is logged and the callback is never invoked.
                    Helpers.logJsonException("Exception = ", e)
                }
            }

            2 -> { // CycleParkingCallback
                val res = data as String
                try {
                    // cycleParkingSpace is not cleared here, so markers from earlier responses
                    // stay and new ones are appended.
                    val jsonData: JSONArray = JSONArray(res)
                    for (i in 0 until jsonData.length()) {
                        val item: Any = jsonData.get(i)
                        // Every element must be a JSONObject; any other element throws
                        // ClassCastException, which the handler does not catch.
                        val json = item as JSONObject
                        // The numeric id becomes the marker's string id, so 42 becomes "42".
                        val parkingId: String = json.getInt("id").toString()
                        val lat: Double = json.getDouble("lat")
                        val lon: Double  = json.getDouble("lon")
                        val type = json.getString("type")
                        val capacity: Int = json.getInt("space")
                        // The capacity is passed as text, so a space value of 12 is passed as
                        // "12".
                        cycleParkingSpace.addMarker(Marker(parkingId, lat, lon, capacity.toString(), false))
                    }

                    @Suppress("UNCHECKED_CAST")
                    val cb = callback as () -> Unit
                    cb()
                } catch (e: JSONException) {
                    // Both the exception and the raw response are logged, and the callback is
                    // skipped.
                    UiHelper.logDebug(e.toString())
                    UiHelper.logDebug(res)
                }
            }
            3 -> { // ETA response
                val res = data as String
                @Suppress("UNCHECKED_CAST")
                val cb = callback as (JSONArray) -> Unit
                try {
                    // The literal TIMEOUT and the empty string are mapped to one-element arrays
                    // with a flag key, so the callback always receives a JSONArray and can tell
                    // these cases apart from real data.
                    if (res == "TIMEOUT") {
                        cb(JSONArray("[{\"TIMEOUT\":\"Y\"}]"))
                    } else if (res.isEmpty()) {
                        cb(JSONArray("[{\"IT_IS_NULL\":\"Y\"}]"))
                    } else {
                        UiHelper.logDebug("Eta RES >>>> call back end - else: $res")
                        cb(JSONArray(res))
                    }
                } catch (e: JSONException) {
                    UiHelper.logDebug("Eta RES >>>> JSON Error: $e")
                    cb(JSONArray())
                } catch (e: Exception) {
                    UiHelper.logDebug("Eta RES >>>> Error: $e")
                    cb(JSONArray())
                }
            }
            4 -> {
                val res = data as String
                // Only the exact text ERROR:No Result suppresses the callback; any other text is
                // passed on unchanged.
                if (res == "ERROR:No Result") {
                    // Do nothing
                } else {
                    @Suppress("UNCHECKED_CAST")
                    val cb = callback as (String) -> Unit
                    cb(res)
                }
            }
            else -> { // Raw bytes decoded as UTF-8
                // Any kind other than 0 to 4 expects a ByteArray and decodes it as UTF-8.
                val res = (data as ByteArray).toString(Charsets.UTF_8)
                @Suppress("UNCHECKED_CAST")
                val cb = callback as (String) -> Unit
                cb(res)
            }
        }
    }
}
