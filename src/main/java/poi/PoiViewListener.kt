package poi

import android.view.View
import app.map2.MapOverlayController
import com.galbefen.MainActivity
import holder.PoiLocationView

/**
 * The POI location page's listeners, by kind: 0 its back button (goes back to the previous view),
 * 1 its map being ready (centres the map on the POI at zoom 17).
 */
class PoiViewListener(val owner: PoiLocationView, val kind: Int) : View.OnClickListener, () -> Unit {
    override fun onClick(v: View?) {
        if (kind == 0) (owner.activity as MainActivity).goBack()
    }

    override fun invoke() {
        if (kind == 1) (owner.map as MapOverlayController).moveToZoom(MainActivity.poiLat, MainActivity.poiLon, 17)
    }
}
