/*
 * Clears the nearby-transport markers from the view's map. It then asks NearbyMarkers for stops
 * within the NEARBY_ROUTE_DIST route setting, passing a kind-0 MapCallbackLambda that adds the
 * overlays and forwards the stops to callback. Afterwards it refreshes the traffic speed layer and
 * the overlays and records the action.
 */
package app.transport

import app.map.overlays.MapLayerController
import app.nearby2.NearbyMarkers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity

internal suspend fun loadNearbyStops(
    self: TransportView,
    lat: Double,
    lon: Double,
    callback: (List<*>) -> Unit,
) {
    try {
        // The distance setting is parsed as a double; a non-numeric value throws and is caught
        // below.
        val showRtListSetting = UiHelper.getRouteSetting(1, "NEARBY_ROUTE_DIST").toDouble()
        val types = listOf("bus", "gmb", "tram", " peak tram", "mtr", "lrt", " ferry", "rs", "xh taxi", "urban taxi", "nt taxi", "nt urban taxi", "lantau taxi", "fleet taxi")
        for (type in types) {
            self.map.removeMarkersContaining(type)
        }
        NearbyMarkers.loadNearbyStops(self.activity, Main.languageCode, lat, lon, showRtListSetting, "TransportView",
            MapCallbackLambda(callback, self))
        MapLayerController.updateTrafficSpeedLayer(self.activity, self.map)
        self.map.updateOverlays(
            self.map,
            MainActivity.overlayMode,
            "TransportView"
        )
        UiHelper.recordAction("RINFO_NEARBY_SHOW_RT_LIST")
    } catch (e: Exception) {
        // Any failure, including the distance parse, skips every remaining step and is only
        // logged.
        UiHelper.logDebug(e.toString())
    }
}
