package app.tracking

import app.home.HomeView

/**
 * Told when a map starts or stops following the device's position. kind 3: the home page moves
 * its map to the position when following starts.
 */
class TrackingToggleListener(private val kind: Int, private val target: Any) : (Boolean) -> Unit {
    override fun invoke(tracking: Boolean) {
        when (kind) {
            3 -> if (tracking) (target as HomeView).updateHomeLocation()
        }
    }
}
