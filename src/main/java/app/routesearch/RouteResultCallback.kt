/*
 * Reacts to a tapped route result according to the route type fixed at construction. Types 0 and 1
 * pass the result to the panel's click handler. The other types switch the route search view into
 * detail mode for walking, driving or cycling. Each of these then queues a BackgroundTask on the
 * main thread that carries the tapped item.
 */
package app.routesearch

import android.os.Handler
import android.os.Looper
import app.model2.AccessInfo
import app.model2.ExitInfo
import app.model2.RouteEtaState
import app.model2.RouteStep
import app.tasks2.BackgroundTask
import app.ui4.HeaderController
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R

class RouteResultCallback(private val presenter: RouteSearchPanel, private val routeType: Int) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        // The result's runtime type must match the branch: RouteEtaState for 0 and 1, AccessInfo
        // for 2, ExitInfo for 3, and RouteStep otherwise; a mismatch throws ClassCastException.
        when (routeType) {
            0 -> {
                presenter.onRouteSearchClick(it as RouteEtaState)
            }
            1 -> {
                presenter.onRouteSearchClick(it as RouteEtaState)
            }
            2 -> {
                val walkRouteList = it as AccessInfo
                val rsv = presenter.activity.getRouteSearchView()
                // Records the view's current state before it is changed below, so the panel keeps
                // the mode that was showing before detail mode.
                presenter.modeIndex = rsv.currentState
                Main.routeDetailMode = true

                rsv.setExpandState(1)
                rsv.setViewMode("WALKING", false)

                val handler = Handler(Looper.getMainLooper())
                // Posting with a 50 ms delay, not running inline, makes the task run after the
                // expand-state and view-mode calls above have completed.
                handler.postDelayed(BackgroundTask(24, presenter, walkRouteList), 50)
                UiHelper.logDebug("Route clicked Data Position" + walkRouteList.seq)
                val listener = rsv.leftListener
                // Swaps the header's left button to the back icon while keeping the view's
                // existing left listener.
                HeaderController.configureLeftButton(rsv.headerView, listener, R.drawable.back, false)
            }
            3 -> {
                val driveRouteList = it as ExitInfo
                val rsv = presenter.activity.getRouteSearchView()
                presenter.modeIndex = rsv.currentState
                Main.routeDetailMode = true

                rsv.setExpandState(0)
                rsv.setViewMode("DRIVE", false)

                // Only the drive branch also calls updateDepartTunnelOptions(false) before the
                // task is posted.
                rsv.updateDepartTunnelOptions(false)

                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(BackgroundTask(25, presenter, driveRouteList), 50)
                UiHelper.logDebug("Route clicked Data Position" + driveRouteList.seq)
                val listener = rsv.leftListener
                HeaderController.configureLeftButton(rsv.headerView, listener, R.drawable.back, false)
            }
            else -> {
                // Any routeType other than 0 to 3 lands here; unlike walking and driving, it
                // neither logs the position nor reconfigures the header button.
                val cyclingRouteList = it as RouteStep
                val activity = presenter.activity
                presenter.modeIndex = activity.getRouteSearchView().currentState
                Main.routeDetailMode = true

                activity.getRouteSearchView().setExpandState(1)
                activity.getRouteSearchView().setViewMode("CYCLING", false)
                val rsvCycle = activity.getRouteSearchView()
                // Calls updateCyclingSettings with the view's own current cyclingSettings before
                // the task is posted.
                rsvCycle.updateCyclingSettings(rsvCycle.cyclingSettings)
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(BackgroundTask(26, presenter, cyclingRouteList), 50)
            }
        }
    }
}
