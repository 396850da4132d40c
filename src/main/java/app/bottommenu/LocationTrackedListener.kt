package app.bottommenu

import android.location.Location
import app.home.HomeView

/**
 * Told of each location fix a page's map receives. kind 9: the home page follows the new
 * position.
 */
class LocationTrackedListener(private val kind: Int, private val target: Any) : (Location?) -> Unit {
    override fun invoke(location: Location?) {
        when (kind) {
            9 -> if (location != null) (target as HomeView).updateHomeLocation()
        }
    }
}
