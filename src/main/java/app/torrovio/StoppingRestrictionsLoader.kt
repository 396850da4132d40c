/*
 * Builds a request for one map point and sends it to the server's getnsr endpoint. A kind-0
 * handler passes the raw response text straight to the caller's callback.
 */
package app.torrovio

import app.map.marker.LineLayer
import app.net.ApiCaller
import com.galbefen.Main
import com.galbefen.MainActivity
import org.json.JSONObject

object StoppingRestrictionsLoader {
    val stoppingRestrictions = LineLayer("Stopping Restrictions", arrayListOf(), false)

    fun requestStoppingRestrictions(context: MainActivity, lat: Double, lng: Double, callback: (String) -> Unit) {
        // The layer is shown and emptied before the request is sent, so old segments disappear
        // even if no response arrives; this code adds no segments itself.
        stoppingRestrictions.visible = true;
        stoppingRestrictions.segments.clear()
        val loc = JSONObject()
        loc.put("lat", lat);
        loc.put("lon", lng)
        val request = JSONObject()
        // lineMode is set only for TZ or V; any other selection sends the request without it.
        if(Main.selectedNSRType == "TZ") {
            request.put("lineMode", "TIME")
        } else if (Main.selectedNSRType == "V") {
            request.put("lineMode", "VTYPE")
        }
        request.put("lang", Main.languageCode)
        request.put("loc", loc)
        // The radius is always 300 around the given point.
        request.put("radius", 300)

        ApiCaller.sendRequest(context, Main.hkeServerUrl, "getnsr", request, ApiCallbackHandler(0, callback))
    }
}
