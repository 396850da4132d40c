package app.transport

import com.galbefen.MainActivity

/**
 * Posted after a location fix: loads the nearby routes around the map centre the fix has just
 * set (kind 0).
 */
class NearbyRefreshTask(private val view: TransportView, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> view.loadNearbyRoutes(MainActivity.mapLat, MainActivity.mapLng, StopListCallback(view))
        }
    }
}
