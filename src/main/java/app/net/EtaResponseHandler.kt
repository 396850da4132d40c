/*
 * Takes the answer text for one request, logs getEta calls into the local ETA_LOG table, then
 * passes the text to the caller's callback. For getEta it records the input, whether output came
 * back, start time, call ID, optional location, session ID and attempt, and posts the log once
 * UiHelper reports it over its limit. An answer equal to ERROR:No Result is never forwarded.
 */
package app.net

import android.content.Context
import android.text.format.DateFormat
import app.model2.ConfigValue
import com.galbefen.Main
import com.galbefen.MainActivity
import org.json.JSONException
import org.json.JSONObject
import app.util2.UiHelper
import java.util.Calendar
import kotlin.jvm.internal.Ref

internal class EtaResponseHandler(
    val apiName: String,
    val startTime: Calendar,
    val requestJson: JSONObject,
    val etaCallIdRef: Ref.ObjectRef<String>,
    val context: Context,
    val callback: Function1<Any, Unit>?,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        try {
            if (apiName == "getEta") {
                var hasOutput = "N"
                // Any non-empty answer, error text included, counts as output.
                if (p1 != "") {
                    hasOutput = "Y"
                }
                val startTimeText = DateFormat.format("yyyy-MM-dd HH:mm:ss", startTime.time)
                UiHelper.logDebug("ETALOG Input: " + requestJson)
                UiHelper.logDebug("ETALOG HAS_OUTPUT: " + hasOutput)
                UiHelper.logDebug("ETALOG TIMESTAMP: " + startTimeText)
                UiHelper.logDebug("ETALOG HKEM_CALL_ID: " + etaCallIdRef.element)
                // getString and getInt throw JSONException when param lacks these keys; the catch
                // below then swallows it and the callback is never called.
                UiHelper.logDebug("ETALOG SESSION_ID: " + requestJson.getJSONObject("param").getString("hkem_session_id"))
                UiHelper.logDebug("ETALOG ATTEMPT: " + requestJson.getJSONObject("param").getInt("attempt"))
                // -1.0 is what the log row holds when no location is recorded.
                var lat = -1.0
                var lng = -1.0
                // Only the main screen has a location (a request from a service has none).
                val location = (context as? MainActivity)?.currentLocation
                if (location != null) {
                    val suffix = "APP_ETA_LOG_LOC"
                    if (Main.routeCache[suffix] != null) {
                        // Coordinates are logged only when the APP_ETA_LOG_LOC config entry is
                        // exactly Y; the cast throws if the cache holds another type.
                        if ((Main.routeCache[suffix] as ConfigValue).value == "Y") {
                            lat = location.getLatitude()
                            lng = location.getLongitude()
                        }
                    }
                }
                val suffix = ("APP_ETA_LOG_LOC")
                if (Main.routeCache[suffix] != null) {
                    UiHelper.logDebug("ETALOG APP_ETA_LOG_LOC " + (Main.routeCache[suffix] as ConfigValue).value)
                }
                UiHelper.logDebug("ETALOG lat: " + lat)
                // Each single-entry map pairs a type letter with the value for the matching
                // placeholder, in column order.
                UiHelper.executeSql("INSERT INTO ETA_LOG (INPUT, HAS_OUTPUT, TIMESTAMP, HKEM_CALL_ID, LAT, LNG, SESSION_ID, ATTEMPT) VALUES (?,?,?,?,?,?,?,?)", arrayListOf(
                    hashMapOf('s' to requestJson.toString()),
                    hashMapOf('s' to hasOutput),
                    hashMapOf('s' to startTimeText.toString()),
                    hashMapOf('s' to etaCallIdRef.element),
                    hashMapOf('d' to lat.toString()),
                    hashMapOf('d' to lng.toString()),
                    hashMapOf('s' to requestJson.getJSONObject("param").getString("hkem_session_id")),
                    hashMapOf('l' to requestJson.getJSONObject("param").getInt("attempt").toString())
                ))
                if (UiHelper.isEtaLogOverLimit(context)) {
                    UiHelper.postEtaLog(context)
                }
            }
            // This check comes after logging, so a no-result getEta call is still logged while the
            // caller hears nothing.
            if (p1 == "ERROR:No Result") {
                return;
            }
            if (callback != null) {
                UiHelper.logDebug("API LINK Result: " + p1)
                callback.invoke(p1)
            }
        } catch (e: JSONException) {
            // Only JSONException is caught; other exceptions leave this handler.
            UiHelper.logDebug("result: " + p1 + ", error: " + e)
        }
    }
}
