package app.poi

import android.view.View
import app.maplayer.MapLayerButtonDialog
import app.poimap.HeaderScrollBinding
import app.transport.ViewUpdateTask
import app.util2.UiHelper
import com.galbefen.MainActivity

/**
 * Kind 0 navigates back, and any other kind opens the map layer dialog. owner.context must be a
 * MainActivity, otherwise the cast throws.
 */
class CategoryClickListener(val owner: HeaderScrollBinding, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                UiHelper.logDebug("CLICK LEFT FROM POI MAP VIEW")
                (owner.context as MainActivity).goBack()
            }
            else -> {
                val dialog = MapLayerButtonDialog(owner.context as MainActivity)
                dialog.updateListener = ViewUpdateTask(5, owner)
                dialog.show("POIMapView")
            }
        }
    }
}
