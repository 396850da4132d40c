/*
 * Asks for the stop list of one route, in the current language. The request is a single STOPLIST
 * entry built from the route and wrapped in a data array. In direct ETA mode it goes through the
 * EtaRequest objects kept per direction in markerByStopSeq. Otherwise it runs on a request thread
 * whose answer goes to a MultiCallback.
 */
package app.bottommenu

import app.eta.EtaRequest
import app.model2.RouteStopEta
import app.ui2.MultiCallback
import com.galbefen.Main
import org.json.JSONArray
import org.json.JSONObject
import route.RouteUtils

/** Sends request to load route stop list (ETA data) */
class RouteStopLoader(private val route: RouteStopEta, private val fragment: RouteDetailView) {

    fun load() {
        val dataArray = JSONArray()
        dataArray.put(RouteUtils.buildRouteJson(route, "STOPLIST"))
        val requestJson = JSONObject()
        requestJson.put("lang", Main.languageCode)
        requestJson.put("data", dataArray)

        // In direct mode, markerByStopSeq must hold an EtaRequest for every direction that appears
        // in routeListData, or the cast fails.
        if (Main.directEtaEnabled) {
            // The first entry with the route's direction sends the request; other directions are cancelled
            var firstSet = false
            for (stop in fragment.routeListData) {
                // The firstSet flag limits sending to a single request, even when many stops share
                // the route's direction.
                if (stop.direction == route.direction && !firstSet) {
                    EtaRequest.sendRequest(fragment.markerByStopSeq[stop.direction.toString()] as EtaRequest,
                        requestJson, fragment.companyCode, route)
                    firstSet = true
                } else if (stop.direction != route.direction) {
                    (fragment.markerByStopSeq[stop.direction.toString()] as EtaRequest).cancel()
                }
            }
        } else {
            val multiCallback = MultiCallback(23, fragment, route)
            val callback: (String?) -> Unit = { result -> multiCallback(result) }
            // Here the answer arrives as a string, which may be null, and is handed to the
            // MultiCallback.
            RouteUtils.startRequestThread(fragment.activity, requestJson, callback)
        }
    }
}
