/*
 * Handles a click on a route-search entry by packing a location description into a JSONObject and
 * passing it, with the caller's menu entries and the owner's TAG, to the context's location action
 * sheet. Mode 0 reads the route-search name and coordinates from the owner's context. Every other
 * mode fills the same keys from the context's nonNearbyOnStreetCarEnable, nonNearbyOnStreetEnable
 * and nonNearbyOnStreetSpaceEnable fields instead.
 */
package app.ui2

import android.view.View
import org.json.JSONObject
import java.util.ArrayList

class RouteMenuClickListener(
        val owner: RouteSearchWalkingAdapter,
        val menuArray: ArrayList<String>,
        val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                val jsonObj = JSONObject()
                jsonObj.put("TYPE", "ROUTE_SEARCH")
                jsonObj.put("DISPLAY_NAME", owner.context.routeSearchName)
                jsonObj.put("LAT", owner.context.routeSearchLat)
                jsonObj.put("LON", owner.context.routeSearchLon)
                // Both modes include the address key but leave it empty.
                jsonObj.put("address", "")
                // display map menu
                owner.context.locationActionSheet()
                        .show(owner.TAG, menuArray, jsonObj)
            }
            else -> {
                val jsonObj = JSONObject()
                jsonObj.put("TYPE", "ROUTE_SEARCH")
                jsonObj.put("DISPLAY_NAME", owner.context.nonNearbyOnStreetCarEnable)
                jsonObj.put("LAT", owner.context.nonNearbyOnStreetEnable)
                jsonObj.put("LON", owner.context.nonNearbyOnStreetSpaceEnable)
                jsonObj.put("address", "")
                // display map menu
                owner.context.locationActionSheet()
                        .show(owner.TAG, menuArray, jsonObj)
            }
        }
    }

}
