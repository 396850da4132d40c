/*
 * Handles two kinds of map events for TransportView, chosen by mode. Mode 0 takes a marker type
 * and its location list, then either opens the stop detail dialog or hands the click to
 * MapLayerController. Any other mode takes a new latitude and longitude and replaces the pending
 * AutoUpdateTask with a fresh one.
 */
package app.transport

import app.map.overlays.MapLayerController
import app.transport.model.TaxiStationMarker
import app.util2.UiHelper
import com.galbefen.Main

class NearbyMarkerListener(private val owner: TransportView,
        private val mode: Int) : (Any, Any) -> Unit {

    override fun invoke(p1: Any, p2: Any) {
        when (mode) {
            0 -> {
                val type = p1 as String
                val locs = p2 as List<*>
                UiHelper.recordAction("RINFO_NEARBY_PT_MARKER_CLICK")
                // Listed transport types open the nearby stop dialog on the first location, so
                // locs must be non-empty and its first item a TaxiStationMarker. Every other type
                // goes to MapLayerController.onMapMarkerClick.
                when (type) {
                    "bus", "gmb",
                    "mtr", "lrt", "mtr exit",
                    "urban taxi", "fleet taxi", "peak tram",
                    "ferry", "xh taxi", "nt taxi",
                    "nt urban taxi",
                    "lantau taxi",
                    "tram"-> {
                        owner.activity.nearbyStopDialog = owner.nearbyStopDialog
                        val dialog = owner.nearbyStopDialog.showStopDetail(
                            locs[0] as TaxiStationMarker,"")
                        owner.activity.currentDialog = dialog
                        owner.activity.dialog.show()

                    }
                    else -> {
                        MapLayerController.onMapMarkerClick(
                            owner.activity,
                            owner.map,
                            type,
                            locs,
                            "TransportView")
                    }
                }
            }
            else -> {
                val lat = (p1 as Number).toDouble()
                val lng = (p2 as Number).toDouble()
                if (Main.maxColorValue!=1) {
                    // The pending update is cancelled even when this event is refused, so an older
                    // position is not applied later.
                    owner.autoUpdateRunnable?.let { owner.handler.removeCallbacks(it) }
                    return
                }
                owner.autoUpdateRunnable?.let { owner.handler.removeCallbacks(it) }
                owner.activity.pendingTasks.clear()
                owner.activity.resetNearbyState()
                // Stamping the time before run makes the new AutoUpdateTask defer itself by 500
                // ms. The task is also kept in pendingTasks, which the task itself clears once it
                // gets past its checks.
                owner.lastUpdateTime2 = System.currentTimeMillis()
                owner.autoUpdateRunnable = AutoUpdateTask(lat, lng, 0, owner)
                owner.autoUpdateRunnable!!.run()
                owner.activity.pendingTasks.add(owner.autoUpdateRunnable!!)
            }
        }
    }
}
