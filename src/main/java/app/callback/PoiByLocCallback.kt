package app.callback

import app.routesearch.CyclingController
import app.util2.UiHelper
import org.json.JSONException
import org.json.JSONObject

/**
 * The answer of getPoiByLoc for the device's position, [kind] 17: the cycling page's route card
 * ([owner] its CyclingController) starts from the place found there. The first result names the
 * route's origin at the result's point, and the card's labels show it. An empty answer, an
 * "error" or no results leave the origin as it was.
 */
class PoiByLocCallback(private val kind: Int, private val owner: Any) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        val resultJson = result as String
        UiHelper.logDebug("GET POI BY LOC RESULT >>>> $resultJson")
        when (kind) {
            17 -> try {
                if (resultJson.isEmpty()) return
                val json = JSONObject(resultJson)
                if (json.has("error") || !json.has("results")) return
                val results = json.getJSONArray("results")
                if (results.length() == 0) return
                val obj = results.getJSONObject(0)
                val geom = obj.getJSONObject("geom")
                val controller = owner as CyclingController
                val activity = controller.activity
                activity.originName = obj.getString("v").replace("<br>", "")
                activity.originLat = geom.getDouble("y")
                activity.originLon = geom.getDouble("x")
                activity.originFt = obj.optString("ft")
                activity.originId = obj.optString("id")
                controller.setupViews()
            } catch (e: JSONException) {
                UiHelper.logDebug("Exception = $e")
            }
        }
    }
}
