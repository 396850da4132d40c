/*
 * Polls on-street parking every 5 seconds by reposting owner to MapLayerController.handler. A
 * fetch happens only when more than 60000 ms have passed since map.lastRefreshTime and the map
 * layout is on screen. Results go to MapDataCallback kind 2.
 */
package app.map.overlays

import com.galbefen.MainActivity
import app.carpark2.OnStreetMarkerManager
import app.map2.MapOverlayController
import app.util2.UiHelper
import org.json.JSONArray

class OnStreetParkingRefresher(
    private val fromView: String,
    private val map: MapOverlayController,
    private val parkingTypes: JSONArray,
    private val nmParkingTypes: JSONArray,
    private val context: MainActivity,
    private val lat: Double,
    private val lng: Double,
    private val radius: Int,
    private val showEv: Boolean,
    private val showNm: Boolean,
    private val owner: ReportTask
) : Runnable {

    override fun run() {
        UiHelper.logDebug("[on street marker] " + fromView +" lastSearchTime: " + (System.currentTimeMillis() - map.lastRefreshTime) + " / 600000 | on screen: " + UiHelper.isViewVisibleOnScreen(map.mainLayout))
        if (System.currentTimeMillis() - map.lastRefreshTime > 60000 && UiHelper.isViewVisibleOnScreen(map.mainLayout)) {
            // The time is stamped before fetching, so the next fetch waits another 60000 ms even
            // if this one fails or only clears.
            map.lastRefreshTime = System.currentTimeMillis()
            // With both type arrays empty there is nothing to request, so the existing markers are
            // cleared instead.
            if (parkingTypes.length() <= 0 && nmParkingTypes.length() <= 0) {
                OnStreetMarkerManager.clearMarkers()
            } else {
                OnStreetMarkerManager.fetchMarkers(context, lat, lng, radius, parkingTypes, nmParkingTypes, fromView, showEv || showNm, MapDataCallback(map, 2))
            }
        }

        MapLayerController.handler.postDelayed(owner, 5000)
    }
}
