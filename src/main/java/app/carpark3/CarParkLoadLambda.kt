/*
 * Coroutine body that fetches car parks near a fixed position and reports through the host's load
 * and error callbacks.
 */
package app.carpark3

import app.carpark2.CarParkMarkers
import app.util2.UiHelper
import kotlinx.coroutines.CoroutineScope

class CarParkLoadLambda(val host: NearbyCarParkView, val latitude: Double, val longitude: Double) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Defaults to "P" when no type is saved; the !! below throws if null is returned anyway.
        val carParkType = UiHelper.getPreference(host.activity, "selectedCarParkType", "P")
        CarParkMarkers.fetchNearbyCarParks(host.activity, latitude, longitude, carParkType!!, host.mapController, host.onCarParksLoaded, host.onLoadError)
    }
}
