package poi

import android.view.View
import app.map.listener.MarkerClickListener
import app.map.marker.Marker
import app.map2.MapOverlayController
import com.galbefen.MainActivity
import holder.PoiLocationView
import mapactions.MapActions

/**
 * The POI location page's listeners, by kind: 0 its back button (goes back to the previous view),
 * 1 its map being ready (centres the map on the POI at zoom 17), 2 a marker tapped on its map
 * (brings the tapped marker to the middle, as the other pages' generic marker tap does).
 */
class PoiViewListener(val owner: PoiLocationView, val kind: Int) : View.OnClickListener, () -> Unit, MarkerClickListener {
    override fun onClick(v: View?) {
        if (kind == 0) (owner.activity as MainActivity).goBack()
    }

    override fun invoke() {
        if (kind == 1) (owner.map as MapOverlayController).moveToZoom(MainActivity.poiLat, MainActivity.poiLon, 17)
    }

    override fun onMarkerTap(markerType: String, markers: List<*>) {
        if (kind == 2) MapActions.showMarkerDetails(owner.activity as MainActivity, owner.map as MapOverlayController, markerType, markers.filterIsInstance<Marker>(), "POIMapView")
    }
}
