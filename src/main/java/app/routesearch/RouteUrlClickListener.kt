/*
 * Click handler that opens a headway page for one route in a JSON array. Its variant chooses which
 * array element to use. It then joins the route_id and route_seq of that element with the language
 * onto Main.headwayApiUrl, opens the result through the host and logs it.
 */
package app.routesearch

import android.view.View
import com.galbefen.Main
import org.json.JSONArray
import app.util2.UiHelper

class RouteUrlClickListener(
    private val routes: JSONArray,
    private val host: RouteSearchP2pDetailView,
    private val lang: String,
    private val variant: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Variants 0, 3 and 4 use element 0, variant 2 uses element 2, and variant 1 and any other
        // value use element 1.
        when (variant) {
            0 -> {
                // getJSONObject throws JSONException when the array has no element at that index,
                // and getString throws when either key is missing. In both cases no URL is opened
                // or logged.
                val item = routes.getJSONObject(0)
                val routeId = item.getString("route_id")
                val routeSeq = item.getString("route_seq")
                val base = Main.headwayApiUrl
                // Example: route_id "12", route_seq "1" and lang "en" open the base URL followed
                // by "/12/1/en".
                host.openUrl(base + "/" + routeId + "/" + routeSeq + "/" + lang)
                // Logging comes after openUrl, so if opening throws, nothing is logged.
                UiHelper.logDebug("[url] " + base + "/" + routeId + "/" + routeSeq + "/" + lang)
            }
            1 -> {
                val item = routes.getJSONObject(1)
                val routeId = item.getString("route_id")
                val routeSeq = item.getString("route_seq")
                val base = Main.headwayApiUrl
                host.openUrl(base + "/" + routeId + "/" + routeSeq + "/" + lang)
                UiHelper.logDebug("[url] " + base + "/" + routeId + "/" + routeSeq + "/" + lang)
            }
            2 -> {
                val item = routes.getJSONObject(2)
                val routeId = item.getString("route_id")
                val routeSeq = item.getString("route_seq")
                val base = Main.headwayApiUrl
                host.openUrl(base + "/" + routeId + "/" + routeSeq + "/" + lang)
                UiHelper.logDebug("[url] " + base + "/" + routeId + "/" + routeSeq + "/" + lang)
            }
            3 -> {
                val item = routes.getJSONObject(0)
                val routeId = item.getString("route_id")
                val routeSeq = item.getString("route_seq")
                val base = Main.headwayApiUrl
                host.openUrl(base + "/" + routeId + "/" + routeSeq + "/" + lang)
                UiHelper.logDebug("[url] " + base + "/" + routeId + "/" + routeSeq + "/" + lang)
            }
            4 -> {
                // Same element as variants 0 and 3, so these three variants open the same URL.
                val item = routes.getJSONObject(0)
                val routeId = item.getString("route_id")
                val routeSeq = item.getString("route_seq")
                val base = Main.headwayApiUrl
                host.openUrl(base + "/" + routeId + "/" + routeSeq + "/" + lang)
                UiHelper.logDebug("[url] " + base + "/" + routeId + "/" + routeSeq + "/" + lang)
            }
            else -> {
                // Needs at least two elements in the array, or this throws before anything opens.
                val item = routes.getJSONObject(1)
                val routeId = item.getString("route_id")
                val routeSeq = item.getString("route_seq")
                val base = Main.headwayApiUrl
                host.openUrl(base + "/" + routeId + "/" + routeSeq + "/" + lang)
                UiHelper.logDebug("[url] " + base + "/" + routeId + "/" + routeSeq + "/" + lang)
            }
        }
    }
}
