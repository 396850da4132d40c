/*
 * Applies a new position to one of four views, picked by mode, once that view is ready for it.
 * Each run either reposts itself on the target's handler or moves on. It reposts when the target's
 * last-update stamp is too recent or when Main.maxColorValue is not 1. Otherwise it clears the
 * activity's pendingTasks and compares the position with coordinates kept in class-level fields of
 * the target type. Only when latitude or longitude has moved past a threshold are those fields
 * overwritten and, for modes 0 to 2, a reload started.
 */
package app.transport

import app.carpark3.NearbyCarParkView
import app.carpark3.OnStreetParkingView
import app.mapview.MapPlaceholderView
import com.galbefen.Main
import com.galbefen.MainActivity

/**
 * lat and lng are the new position. The target must match the mode (0 TransportView, 1
 * NearbyCarParkView, 2 OnStreetParkingView, any other value MapPlaceholderView), or the cast
 * throws ClassCastException.
 */
class AutoUpdateTask(private val lat: Double,
        private val lng: Double,
        private val mode: Int,
        private val target: Any) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                val now = System.currentTimeMillis()
                val t = target as TransportView
                // NearbyMarkerListener stamps lastUpdateTime2 just before calling run, so the
                // first run nearly always lands here and retries 500 ms later. A newer camera
                // event removes that retry, so only a position held for about half a second gets
                // loaded.
                if (now - t.lastUpdateTime2 < 500) {
                    t.handler.postDelayed(this, 500)
                    return
                }
                if (Main.maxColorValue != 1) {
                    t.handler.postDelayed(this, 500)
                    return
                }
                t.activity.pendingTasks.clear()
                // The two axes are joined by OR, so movement on either one alone is enough.
                // Because the saved position is class-level, it is shared across instances.
                val needUpdate = Math.abs(lat - TransportView.userLatitude) > t.nearbyRouteDist ||
                        Math.abs(lng - TransportView.userLongitude) > t.nearbyRouteDist
                if (needUpdate) {
                    TransportView.userLatitude = lat
                    TransportView.userLongitude = lng
                    t.loadNearbyRoutes(lat, lng, StopListCallback(t))
                }
            }
            1 -> {
                val now = System.currentTimeMillis()
                val t = target as NearbyCarParkView
                if (now - t.lastRequestTime < 1000) {
                    // This retries after 600 ms although the throttle window is 1000 ms, so a run
                    // may repost more than once before it passes.
                    t.mainHandler.postDelayed(this, 600)
                    return
                }
                if (Main.maxColorValue != 1) {
                    t.mainHandler.postDelayed(this, 600)
                    return
                }
                t.activity.pendingTasks.clear()
                // The threshold is 0.0005 degrees per axis. A saved latitude of 22.3000 and a new
                // one of 22.3004 differ by 0.0004, so nothing is fetched; 22.3006 differs by
                // 0.0006 and triggers fetchNearbyCarParks.
                val needUpdate = Math.abs(lat - NearbyCarParkView.savedLatitude) > 0.0005 ||
                        Math.abs(lng - NearbyCarParkView.savedLongitude) > 0.0005
                if (needUpdate) {
                    NearbyCarParkView.savedLatitude = lat
                    NearbyCarParkView.savedLongitude = lng
                    t.fetchNearbyCarParks(lat, lng)
                }
            }
            2 -> {
                val now = System.currentTimeMillis()
                val t = target as OnStreetParkingView
                if (now - t.lastUpdateTime < 1000) {
                    t.mainHandler.postDelayed(this, 600)
                    return
                }
                if (Main.maxColorValue != 1) {
                    t.mainHandler.postDelayed(this, 600)
                    return
                }
                t.activity.pendingTasks.clear()
                val needUpdate = Math.abs(lat - OnStreetParkingView.lastLatitude) > 0.0005 ||
                        Math.abs(lng - OnStreetParkingView.lastLongitude) > 0.0005
                if (needUpdate) {
                    OnStreetParkingView.lastLatitude = lat
                    OnStreetParkingView.lastLongitude = lng
                    val zoomMax = MainActivity.defaultZoom
                    t.showLocation(lat, lng, zoomMax)
                }
            }
            else -> {
                val now = System.currentTimeMillis()
                val t = target as MapPlaceholderView
                if (now - t.lastUpdate < 1000) {
                    t.handler.postDelayed(this, 600)
                    return
                }
                if (Main.maxColorValue != 1) {
                    t.handler.postDelayed(this, 600)
                    return
                }
                t.activity.pendingTasks.clear()
                // lat is compared with and stored into zoomMin, and lng into zoomMax. This branch
                // records the position but starts no reload.
                val needUpdate = Math.abs(lat - MapPlaceholderView.zoomMin) > t.nearbyRadius ||
                        Math.abs(lng - MapPlaceholderView.zoomMax) > t.nearbyRadius
                if (needUpdate) {
                    MapPlaceholderView.zoomMin = lat
                    MapPlaceholderView.zoomMax = lng
                }
            }

        }
    }
}
