/*
 * Reacts to the ride-options dialog closing by comparing the option values captured when it opened
 * with the current values in Main and re-running the route search only when they differ. Every
 * dismiss notifies the result list and refreshes its option views; a search is considered only
 * when originName and nonNearbyOnStreetCarEnable are both non-empty.
 */
package app.ui3

import android.content.DialogInterface
import app.util2.UiHelper
import app.routesearch.RouteSearchPanel
import com.galbefen.Main
import com.galbefen.R

class WalkingModeDismissListener(
    val owner: SetRideOptionDialog,
    val lastWalkingMode: String,
    val lastRideWalk: String,
    val lastMtrPrefer: String,
    val lastTransfer: String,
    val lastOrder: String,
    val lastMode: String
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        val mainActivity = this.owner.activity
        mainActivity.routeSearchView.resultListController.onOptionsDismissed()
        val mainActivity2 = this.owner.activity
        mainActivity2.routeSearchView.resultListController.refreshOptionViews()
        if (mainActivity2.originName != "" && mainActivity2.nonNearbyOnStreetCarEnable != "") {
            mainActivity2.routeSearchView.resultListController.prepareSearch()
            // z2 is true only when walking mode moved into or out of "2": last "2" now "1" gives
            // true, last "1" now "2" gives true, last "1" now "3" gives false.
            val zEquals2 = lastWalkingMode == "2"
            var z2: Boolean = if (zEquals2) {
                Main.rideWalkingMode != lastWalkingMode
            } else zEquals2
            if (lastWalkingMode != "2") {
                z2 = Main.rideWalkingMode == "2"
            }
            val zEquals3 = lastRideWalk == Main.rideWalk
            UiHelper.logDebug("[walking mode] walkingModeMobilityChange: " + z2)
            // true when no option that affects the route has changed (the order and the transport mode, sent with the
            // ride search, among them)
            val unchanged = (lastMtrPrefer == Main.mtrPrefer || mainActivity2.routeSearchView.resultListController.lastQuery == "") && !z2 && zEquals3
                && lastOrder == Main.rideOrder && lastMode == Main.rideMode
            // If only the transfer preference changed, the saved busRouteJson gets the new
            // transferPrefer and the search reruns behind a loading dialog; any other change
            // reruns it without one, and no change runs nothing.
            if (unchanged && lastTransfer != Main.transferPrefer) {
                val `object` = mainActivity2.routeSearchView.resultListController.busRouteJson
                `object`.put("transferPrefer", Main.transferPrefer)
                mainActivity2.routeSearchView.resultListController.busRouteJson = `object`
                mainActivity2.loadingDialog.show(mainActivity2.getString(R.string.general_loading))
                RouteSearchPanel.startRouteSearch(mainActivity2.routeSearchView.resultListController, false, 3)
            }
            if (!unchanged) {
                RouteSearchPanel.startRouteSearch(mainActivity2.routeSearchView.resultListController, false, 3)
            }
        }
    }
}
