/*
 * Reacts to map camera events: each move cancels the pending nearby-stop request, caches the new
 * position and state in MainActivity, and refreshes weather and overlays. When the map goes idle,
 * those cached coordinates are handed to the nearby-marker callback, so idle handling depends on
 * an earlier move.
 */
package app.transport

import app.base.LongPressDetector
import app.nearby2.NearbyMarkers
import com.galbefen.Main
import com.galbefen.MainActivity

internal class MapCameraListener(
    private val mapFragment: TransportView,
    private val cameraCallback: NearbyMarkerListener
) : LongPressDetector() {

    override fun onMapMoved(lat: Double, lng: Double, state: Int) {
        NearbyMarkers.cancelNearbyStopRequest()
        val savevalue = MainActivity.mapCacheD
        MainActivity.mapCacheB = lat
        MainActivity.mapCacheC = lng
        MainActivity.mapCacheD = state

        val f = mapFragment
        f.map.loadWeather(f.activity, f.scope, f.incidentsView)
        // Overlays are rebuilt only when the state differs from the previous cached one.
        if (savevalue != state) {
            f.map.updateOverlays(f.map, state, "TransportView")
        }
        f.map.getPtiOverlay(f.activity)
    }

    override fun onMapIdle() {
        // The callback fires only while Main.maxColorValue equals 1.
        if (Main.maxColorValue == 1) {
            this.cameraCallback.invoke(MainActivity.mapCacheB, MainActivity.mapCacheC)
        }
    }
}
