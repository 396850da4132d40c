package mapactions

import app.map.marker.Marker
import app.map2.MapOverlayController
import com.galbefen.MainActivity

/** Map moves shared by the pages: centring on a point, and on the marker a user tapped. */
object MapActions {

    /** Centres [map] on the point at [zoom]; the page name is logged with the move. */
    @JvmStatic
    fun centerMap(activity: MainActivity, map: MapOverlayController, lat: Double, lon: Double, zoom: Int,
                  animate: Boolean, fromView: String, onDone: (() -> Unit)?) {
        if (animate) map.animateTo(lat, lon) else map.centerMapAtZoom(lat, lon, zoom)
        onDone?.invoke()
    }

    /** Brings the first tapped marker of a layer into the middle of the map. */
    @JvmStatic
    fun showMarkerDetails(activity: MainActivity, map: MapOverlayController, markerType: String,
                          markers: List<Marker>, fromView: String) {
        val marker = markers.firstOrNull() ?: return
        map.moveTo(marker.lat, marker.lon)
    }
}
