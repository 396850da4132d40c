package panel

import app.base.LongPressDetector
import com.galbefen.MainActivity

/** Map moves of a page (kind 16: the POI location page): the position is kept as the cached one. */
class PanelListener(val kind: Int, val owner: Any?) : LongPressDetector() {
    override fun onMapMoved(lat: Double, lng: Double, zoom: Int) {
        MainActivity.cachedLat = lat
        MainActivity.cachedLng = lng
        MainActivity.cachedZoom = zoom
    }
}
