package app.poi

import android.view.View
import app.maplayer.MapLayerButtonDialog
import app.transport.ViewUpdateTask
import app.util2.UiHelper
import com.galbefen.MainActivity
import holder.PoiLocationView

/**
 * Kind 0 navigates back, and any other kind opens the map layer dialog. owner.activity must be a
 * MainActivity, otherwise the cast throws.
 */
class CategoryClickListener(val owner: PoiLocationView, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                UiHelper.logDebug("CLICK LEFT FROM POI MAP VIEW")
                (owner.activity as MainActivity).goBack()
            }
            else -> {
                val dialog = MapLayerButtonDialog(owner.activity as MainActivity)
                dialog.layerMenu = ViewUpdateTask(5, owner)
                dialog.show("POIMapView")
            }
        }
    }
}
