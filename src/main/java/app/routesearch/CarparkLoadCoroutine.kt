/*
 * Reads the saved car-park type from preferences and fetches car parks near the current location,
 * handing over the host's map fragment, fetch task and view state.
 */
package app.routesearch

import com.galbefen.MainActivity
import app.carpark2.CarParkMarkers
import app.util2.UiHelper

class CarparkLoadCoroutine(
    private val host: RouteSearchView
) {
    fun invokeSuspend() {
        // Falls back to "P" when no type is saved; the !! below throws if the helper still returns
        // null.
        val savedType = UiHelper.getSharedPreferencesStr2(host.activity, "cyclingViewCarparkSelectedType", "P")
        CarParkMarkers.fetchNearbyCarParks(host.activity, MainActivity.currentLatitude, MainActivity.currentLongitude, savedType!!, host.mapFragment, host.cyclingFetchTask, host.viewState)
    }
}
