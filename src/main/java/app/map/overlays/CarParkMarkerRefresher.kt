package app.map.overlays

import com.galbefen.MainActivity
import app.carpark2.CarParkMarkers
import app.map2.MapOverlayController
import app.util2.UiHelper

class CarParkMarkerRefresher(
    private val fromView: String,
    private val map: MapOverlayController,
    private val context: MainActivity,
    private val lat: Double,
    private val lng: Double,
    private val type: String,
    private val successCallback: NearbyRouteAdapter,
    private val errorCallback: () -> Unit,
    private val owner: UiPostTask
) : Runnable {

    /**
     * Polls every 5 seconds by reposting owner. A fetch runs only when more than 60000 ms have
     * passed, the map is on screen and oblaLioOnOff is set.
     */
    override fun run() {
        UiHelper.logDebug("[car park marker] " + fromView +" lastSearchTime: " + (System.currentTimeMillis() - map.lastUpdateTime) + " / 600000 | on screen: " + UiHelper.isViewVisibleOnScreen(map.mainLayout))

        if (System.currentTimeMillis() - map.lastUpdateTime > 60000 && UiHelper.isViewVisibleOnScreen(map.mainLayout)) {
            if (MainActivity.oblaLioOnOff) {
                // The time is stamped before the fetch, so polls within the next 60 seconds skip
                // even if this request fails.
                map.lastUpdateTime = System.currentTimeMillis()
                CarParkMarkers.fetchNearbyCarParks(context, lat, lng, type, map, successCallback, errorCallback)
            }
        }

        MapLayerController.handler.postDelayed(owner, 5000)
    }
}
