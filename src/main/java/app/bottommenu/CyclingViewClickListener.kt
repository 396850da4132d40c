/*
 * Handles taps on the cycling card's header, choosing one of four actions by the integer it was
 * built with: 0 and 1 open the quick search dialog for the start or end point, 2 swaps the two
 * waypoints and reloads the route, and any other value opens the cycling route planner. Every
 * action works through the controller's activity cast to MainActivity, so the click fails with a
 * cast exception if that activity is of another type. Shared route state lives on Main and on the
 * activity.
 */
package app.bottommenu

import android.view.View
import app.binding.ItemCardBinding
import app.routesearch.CyclingController
import com.galbefen.Main
import com.galbefen.MainActivity
import app.text.SharedHelpers

/** Header click handler for CyclingCard */
class CyclingViewClickListener(private val controller: CyclingController, private val actionType: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (actionType) {
            0 -> { // Search start
                val act = controller.activity as MainActivity
                // The target letter is set before the dialog is built so that the dialog's result
                // is applied to the start waypoint.
                act.routeSearchTarget = "S"
                act.getQuickSearchDialog().buildDialog("CyclingView", "")
            }
            1 -> { // Search end
                val act = controller.activity as MainActivity
                act.routeSearchTarget = "E"
                act.getQuickSearchDialog().buildDialog("CyclingView", "")
            }
            2 -> { // Switch waypoints
                val act = controller.activity as MainActivity
                if ("CyclingView" == "CyclingView") {
                    // The start values are copied first because the following steps overwrite the
                    // activity's start fields with the end values.
                    val startName = act.startName
                    val startLat = act.startLat
                    val startLon = act.startLon
                    (controller.mainLayout as ItemCardBinding).badgeText.text = act.endName
                    (controller.mainLayout as ItemCardBinding).titleView.text = act.startName
                    act.updateStartName(act.endName)
                    act.startLat = act.endLat
                    act.startLon = act.endLon
                    act.updateEndName(startName)
                    act.endLat = startLat
                    act.endLon = startLon
                    // After a swap all four cycling modes are reset to "along".
                    Main.cyclingRouteMode = "along"
                    Main.cyclingStartMode = "along"
                    Main.cyclingEndMode = "along"
                    Main.cyclingTrackMode = "along"
                }
                // Any selected route is cleared before refreshRoute so the swapped route is not
                // shown with the earlier selection.
                Main.routeSelected = false
                Main.selectedRouteNumber = ""
                Main.selectedRouteBound = ""
                controller.refreshRoute()
            }
            else -> { // New route plan
                val act = controller.activity as MainActivity
                // A new route search view is created only when no route panel is open, so an open
                // panel is reused.
                if (!act.isRoutePanelOpen()) {
                    act.routePanel = SharedHelpers.newRouteSearchView(act, "<set-?>")
                    act.routePlanner().navigateFrom("CyclingView")
                }
                SharedHelpers.checkedRouteSearchView(act, "CyclingView", "<set-?>").previousView = "CyclingView"
                act.routePlanner().setRouteMenu("CYCLING")
                // The transport mode shown is the one just set to CYCLING.
                MainActivity.showTransportMode(act, act.routePlanner().currentMenu)
                act.menuController().close()
            }
        }
    }
}
