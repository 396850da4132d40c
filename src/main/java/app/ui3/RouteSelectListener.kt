/*
 * Click handler for a quick-search entry that writes its origin and destination into the activity
 * and clears four string fields. It then switches the route planner to the cycling menu and
 * dismisses the owning dialog.
 */
package app.ui3

import android.view.View
import com.galbefen.MainActivity

class RouteSelectListener(
    val owner: QuickSearchDialog,
    val originLat: Double,
    val originLng: Double,
    val originName: String,
    val destLng: Double,
    val destLat: Double,
    val destName: String
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val b = owner
        val s = originName
        b.activity.originLat = originLat
        b.activity.originLng = originLng
        b.activity.setOriginName(s)
        val ss = b.activity
        // The constructor takes destLng before destLat; destLng goes to nonNearbyOnStreetEnable
        // and destLat to nonNearbyOnStreetSpaceEnable, so callers must pass them in that order.
        ss.nonNearbyOnStreetEnable = destLng
        ss.nonNearbyOnStreetSpaceEnable = destLat
        ss.setDestName(destName)
        ss.nearbyOnStreetEnable = ""
        ss.nearbyParkingSpaceEnable = ""
        ss.nonNearbyOnStreetVanEnable = ""
        ss.nonNearbyOnStreetBusEnable = ""
        ss.routePlanner().stopAutoRefresh()
        // Only when the route panel is closed is a new route search view created and navigation
        // started from "CyclingView"; otherwise only the steps below run.
        if (!ss.isRoutePanelOpen()) {
            ss.stagingUrlE = app.text.SharedHelpers.newRouteSearchView(ss, "<set-?>")
            ss.routePlanner().navigateFrom("CyclingView")
        }
        app.text.SharedHelpers.checkedRouteSearchView(ss, "CyclingView", "<set-?>").previousView = "CyclingView"
        // The menu must be set before showTransportMode reads currentMenu, and map overlays are
        // refreshed after that.
        ss.routePlanner().setRouteMenu("CYCLING")
        MainActivity.showTransportMode(ss, ss.routePlanner().currentMenu)
        ss.routePlanner().refreshMapOverlays()
        b.dismiss()
    }
}
