/*
 * Routes a tap on a route search detail view to one action, chosen by the kind fixed when the
 * listener is built. Kinds 0 and 1 open the activity's location action sheet for a point, and
 * kinds 5 to 11 flip one of the owner's expanded flags and then have the owner redraw. Every other
 * kind shows the same info dialog. The listener keeps no state of its own: it reads and writes
 * only the owner and the owner's activity.
 */
package app.routesearch

import android.view.View
import app.util2.Helpers
import app.util2.UiHelper

class RouteSearchClickListener2(
    private val owner: RouteSearchP2pDetailView,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            // Kind 0 sends the origin's name, latitude and longitude with an empty address,
            // offering the bookmark, home bookmark and street view tags.
            0 -> {
                val tags = arrayListOf("BOOKMARK", "BOOKMARK_HOME", "STREET_VIEW")
                val json = Helpers.newJsonObject("TYPE", "ROUTE_SEARCH")
                json.put("DISPLAY_NAME", owner.activity.originName)
                with(owner.activity) { json.put("LAT", originLat) }
                with(owner.activity) { json.put("LON", originLon) }
                json.put("address", "")
                with(owner.activity) {
                    locationActionSheet().show("routeSearchP2PContentView", tags, json)
                }
            }
            // Kind 1 builds the same payload and tags, but its DISPLAY_NAME, LAT and LON come from
            // the activity's nonNearbyOnStreetCarEnable, nonNearbyOnStreetEnable and
            // nonNearbyOnStreetSpaceEnable fields.
            1 -> {
                val tags = arrayListOf("BOOKMARK", "BOOKMARK_HOME", "STREET_VIEW")
                val json = Helpers.newJsonObject("TYPE", "ROUTE_SEARCH")
                json.put("DISPLAY_NAME", owner.activity.nonNearbyOnStreetCarEnable)
                with(owner.activity) { json.put("LAT", nonNearbyOnStreetEnable) }
                with(owner.activity) { json.put("LON", nonNearbyOnStreetSpaceEnable) }
                json.put("address", "")
                with(owner.activity) {
                    locationActionSheet().show("routeSearchP2PContentView", tags, json)
                }
            }
            // These kinds, like any kind not listed (see else), only show the info dialog.
            2, 3, 4, 12, 13 -> UiHelper.showGmbInfoDialog(owner.activity)
            // Each kind from 5 to 11 toggles one flag, so two taps restore it;
            // updateExpandVisibility must follow each toggle so the views match the flag.
            5 -> {
                owner.routeExpanded = !owner.routeExpanded
                owner.updateExpandVisibility()
            }
            6 -> {
                owner.leg1Expanded = !owner.leg1Expanded
                owner.updateExpandVisibility()
            }
            7 -> {
                owner.walkLeg2Expanded = !owner.walkLeg2Expanded
                owner.updateExpandVisibility()
            }
            8 -> {
                owner.leg2Expanded = !owner.leg2Expanded
                owner.updateExpandVisibility()
            }
            9 -> {
                owner.walkLeg3Expanded = !owner.walkLeg3Expanded
                owner.updateExpandVisibility()
            }
            10 -> {
                owner.leg3Expanded = !owner.leg3Expanded
                owner.updateExpandVisibility()
            }
            11 -> {
                owner.destWalkExpanded = !owner.destWalkExpanded
                owner.updateExpandVisibility()
            }
            else -> UiHelper.showGmbInfoDialog(owner.activity)
        }
    }
}
