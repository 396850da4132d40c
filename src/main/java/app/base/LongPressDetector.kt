package app.base

import android.os.Handler
import android.os.Looper

/**
 * Follows the map camera for a screen. setPosition stamps the time (onMapTimestamp), then reports
 * each new centre and zoom through onMapMoved, so a move is never newer than its own stamp;
 * refresh reports onMapIdle once the camera has rested for IDLE_DELAY_MS. A click on the map goes to onMapClick.
 */
abstract class LongPressDetector {
    private val handler = Handler(Looper.getMainLooper())
    private val idleRunnable = Runnable { onMapIdle() }
    var latitude = 0.0
        private set
    var longitude = 0.0
        private set
    var zoom = 0
        private set

    fun setPosition(latitude: Double, longitude: Double, zoom: Int) {
        this.latitude = latitude
        this.longitude = longitude
        this.zoom = zoom
        onMapTimestamp()
        onMapMoved(latitude, longitude, zoom)
    }

    /** Waits for the camera to rest again before onMapIdle. */
    fun refresh() {
        handler.removeCallbacks(idleRunnable)
        handler.postDelayed(idleRunnable, IDLE_DELAY_MS)
    }

    open fun onMapMoved(lat: Double, lng: Double, zoom: Int) {}

    open fun onMapClick(lat: Double, lng: Double) {}

    open fun onMapIdle() {}

    open fun onMapTimestamp() {}

    companion object {
        const val IDLE_DELAY_MS = 500L
    }
}
