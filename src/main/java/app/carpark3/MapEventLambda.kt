/*
 * Routes map callbacks to the view selected by `variant`. For variants 0, 1 and 3, the two
 * arguments are a latitude and longitude. When Main.autoUpdateMode is 1, the branch cancels the
 * view's posted auto-update, clears and resets the activity's pending state, records the time,
 * builds a new AutoUpdateTask, runs it at once and registers it in pendingTasks. Variant 2
 * forwards a title and marker list to MapActions.showMarkerDetails. Any other variant opens a
 * cycling popup for the first marker when the message contains "cycleTCSS".
 */
package app.carpark3

import mapactions.MapActions
import com.galbefen.Main
import kotlin.jvm.internal.Lambda
import app.mapview.MapPlaceholderView
import app.map.marker.Marker
import app.routesearch.RouteSearchPanel
import app.taxi.TaxiView
import app.transport.AutoUpdateTask

// Shared two-argument callback; `variant` selects which owner view handles the event.
class MapEventLambda(val variant: Int, val owner: Any) :
    Lambda<Unit>(2), Function2<Any, Any, Unit> {

    /**
     * The arguments are untyped and each branch casts them, so a mismatched variant, owner or
     * argument type throws ClassCastException rather than being ignored.
     */
    override fun invoke(p1: Any, p2: Any) {
        when (variant) {
            0 -> {
                // Variants 0, 1 and 3 run the same sequence. They differ only in owner type,
                // handler field, timestamp field and the tag passed to AutoUpdateTask (1, 2 or 3).
                val lat = (p1 as Number).toDouble()
                val lng = (p2 as Number).toDouble()
                // Only mode 1 rebuilds the task. Any other mode just cancels the pending runnable,
                // so no further auto-update is scheduled.
                if (Main.autoUpdateMode == 1) {
                    val view = owner as NearbyCarParkView
                    // Cancelling the previously posted runnable before replacing the field keeps
                    // the old one from still firing on the handler.
                    view.autoUpdateRunnable?.let { view.mainHandler.removeCallbacks(it) }
                    val screen = view.activity
                    // The activity-wide pendingTasks list is cleared, which drops tasks registered
                    // by any view, not only this one.
                    screen.pendingTasks.clear()
                    screen.resetNearbyState()
                    view.lastRequestTime = System.currentTimeMillis()
                    view.autoUpdateRunnable = AutoUpdateTask(lat, lng, 1, view)
                    val job = view.autoUpdateRunnable ?: throw UninitializedPropertyAccessException("autoUpdateRunnable")
                    // run() is called directly, so the first update happens synchronously during
                    // this callback rather than after a delay.
                    job.run()
                    // The field is read again after run(), so whatever it holds at that point is
                    // what gets registered.
                    val updated = view.autoUpdateRunnable ?: throw UninitializedPropertyAccessException("autoUpdateRunnable")
                    screen.pendingTasks.add(updated)
                } else {
                    (owner as NearbyCarParkView).autoUpdateRunnable?.let { (owner as NearbyCarParkView).mainHandler.removeCallbacks(it) }
                }
            }
            1 -> {
                val lat = (p1 as Number).toDouble()
                val lng = (p2 as Number).toDouble()
                if (Main.autoUpdateMode == 1) {
                    val view = owner as OnStreetParkingView
                    view.autoUpdateRunnable?.let { view.mainHandler.removeCallbacks(it) }
                    val parent = view.activity
                    parent.pendingTasks.clear()
                    parent.resetNearbyState()
                    view.lastUpdateTime = System.currentTimeMillis()
                    view.autoUpdateRunnable = AutoUpdateTask(lat, lng, 2, view)
                    val job = view.autoUpdateRunnable ?: throw UninitializedPropertyAccessException("autoUpdateRunnable")
                    job.run()
                    val updated = view.autoUpdateRunnable ?: throw UninitializedPropertyAccessException("autoUpdateRunnable")
                    parent.pendingTasks.add(updated)
                } else {
                    (owner as OnStreetParkingView).autoUpdateRunnable?.let { (owner as OnStreetParkingView).mainHandler.removeCallbacks(it) }
                }
            }
            2 -> {
                val title = p1 as String
                @Suppress("UNCHECKED_CAST")
                val markers = p2 as List<Marker>
                // The tapped taxi stand's details open from the taxi page (the first marker).
                MapActions.showMarkerDetails((owner as TaxiView).activity, (owner as TaxiView).map, title, markers, "taxiView")
            }
            3 -> {
                val lat = (p1 as Number).toDouble()
                val lng = (p2 as Number).toDouble()
                if (Main.autoUpdateMode == 1) {
                    val view = owner as MapPlaceholderView
                    view.autoUpdateRunnable?.let { view.handler.removeCallbacks(it) }
                    val parent = view.activity
                    parent.pendingTasks.clear()
                    parent.resetNearbyState()
                    view.lastUpdate = System.currentTimeMillis()
                    view.autoUpdateRunnable = AutoUpdateTask(lat, lng, 3, view)
                    val job = view.autoUpdateRunnable ?: throw UninitializedPropertyAccessException("autoUpdateRunnable")
                    job.run()
                    val updated = view.autoUpdateRunnable ?: throw UninitializedPropertyAccessException("autoUpdateRunnable")
                    parent.pendingTasks.add(updated)
                } else {
                    (owner as MapPlaceholderView).autoUpdateRunnable?.let { (owner as MapPlaceholderView).handler.removeCallbacks(it) }
                }
            }
            else -> {
                val message = p1 as String
                @Suppress("UNCHECKED_CAST")
                val list = p2 as List<Marker>
                // The payload is matched by substring, and a message without "cycleTCSS" is
                // ignored entirely.
                val cycleCssPresent = message.indexOf("cycleTCSS") >= 0
                if (cycleCssPresent) {
                    val root = owner as RouteSearchPanel
                    if (root.activity.isInteractionAllowed()) {
                        // Only the first marker is shown. An empty list throws
                        // IndexOutOfBoundsException here, but only after both checks above pass.
                        root.activity.cyclingView.showMarkerPopup(root.activity, list[0])
                    }
                }
            }
        }
    }
}
