package app.clicks

import app.oblalio.OblaLioView2
import app.ui3.LongPressDialog
import org.json.JSONObject

/**
 * A tap on a map, handled after the loading dialog it shows is up (posted on the main handler).
 * kind 5: the traffic news map (target an OblaLioView2): the loading dialog is closed and the
 * point's action menu opens, as a tap on the home map does.
 */
class LocationTask(val lat: Double, val lng: Double, val kind: Int, val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            5 -> {
                val view = target as OblaLioView2
                view.activity.loadingDialog.hideDialog()
                val location = JSONObject()
                location.put("LAT", lat)
                location.put("LON", lng)
                location.put("TYPE", "CLICK_HOME_MAP")
                LongPressDialog(view.activity).showDialog(view.mapViewTag,
                    arrayListOf("ROUTE_SEARCH", "SET_ORIGIN", "BOOKMARK", "STREET_VIEW", "MAP_LOC"), location)
            }
        }
    }
}
