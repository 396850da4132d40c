/*
 * Handles clicks, with the action code passed at construction choosing the response. Code 0 goes
 * back. Codes 1 to 5 each toggle one bookmark section's adapter, then refresh that section by its
 * type key and reapply the labels. Code 6 and any other code show the loading dialog before
 * starting refresh work. The dialog is hidden by a CarParkRefreshTask posted to the UI handler 100
 * ms later, in mode 0 for code 6 when offline and in mode 1 otherwise.
 */
package app.bookmark3

import android.view.View
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.R

internal class ControllerClickListener(
    private val controller: BookmarkView,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> controller.activity.goBack()
            1 -> {
                // The flag is flipped first, so refreshByType and applyLabels both run against the
                // new state; for example, a collapsed location section becomes expanded and is
                // then redrawn.
                controller.locationAdapter.expanded = !controller.locationAdapter.expanded
                controller.refreshByType("location")
                controller.applyLabels()
            }
            2 -> {
                controller.routeSearchAdapter.expanded = !controller.routeSearchAdapter.expanded
                controller.refreshByType("routeSearch")
                controller.applyLabels()
            }
            3 -> {
                controller.routeStopAdapter.expanded = !controller.routeStopAdapter.expanded
                // Only the route stop and car park toggles also copy the new state onto a
                // controller field, keeping the two in step.
                controller.routeStopExpanded = controller.routeStopAdapter.expanded
                controller.refreshByType("routeStop")
                controller.applyLabels()
            }
            4 -> {
                controller.routeAdapter.expanded = !controller.routeAdapter.expanded
                controller.refreshByType("route")
                controller.applyLabels()
            }
            5 -> {
                controller.carParkAdapter.expanded = !controller.carParkAdapter.expanded
                controller.carParkExpanded = controller.carParkAdapter.expanded
                controller.refreshByType("carPark")
                controller.applyLabels()
            }
            6 -> {
                Helpers.showLoadingDialog(
                    controller.activity,
                    R.string.general_loading,
                    "context.getString(R.string.general_loading)",
                    controller.activity.loadingDialog,
                    true
                )
                // Periodic refreshing starts whether or not a network is present.
                controller.startPeriodicRefresh()
                // The hide task is posted only when no network is available; with a network this
                // branch leaves the dialog showing.
                if (!UiHelper.isNetworkAvailable()) {
                    controller.activity.uiHandler.postDelayed(
                        CarParkRefreshTask(controller, 0),
                        100L
                    )
                }
            }
            else -> {
                Helpers.showLoadingDialog(
                    controller.activity,
                    R.string.general_loading,
                    "context.getString(R.string.general_loading)",
                    controller.activity.loadingDialog,
                    true
                )
                // Mode 1 refetches only if the 30-second throttle allows it, but it always hides
                // the dialog afterwards.
                controller.activity.uiHandler.postDelayed(
                    CarParkRefreshTask(controller, 1),
                    100L
                )
            }
        }
    }
}
