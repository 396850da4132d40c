/*
 * Handles clicks on a map button for a MapOverlayController. When the activity has a current
 * location, it recenters on it and refreshes the overlays at the stored map position. Without a
 * location, it hides both my-location image views. Both mode branches run identical steps.
 */
package app.map2

import android.view.View
import android.widget.ImageView
import com.galbefen.MainActivity

class MapButtonClickListener(
    private val owner: MapOverlayController,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                if (owner.mainActivity.currentLocation != null) {
                    owner.centerOnLocation()
                    val controller = owner
                    // The controller is passed both as the receiver and as the first argument,
                    // together with the "Map" tag.
                    controller.updateOverlays(controller, MainActivity.mapPosition, "Map")
                } else {
                    // myLocationViews is keyed by Boolean; the safe cast skips any entry that is
                    // missing or not an ImageView.
                    val myLocationViews = owner.myLocationViews
                    (myLocationViews[false] as? ImageView)?.visibility = View.GONE
                    (myLocationViews[true] as? ImageView)?.visibility = View.GONE
                }
            }
            else -> {
                if (owner.mainActivity.currentLocation != null) {
                    owner.centerOnLocation()
                    val controller = owner
                    controller.updateOverlays(controller, MainActivity.mapPosition, "Map")
                } else {
                    val myLocationViews = owner.myLocationViews
                    (myLocationViews[false] as? ImageView)?.visibility = View.GONE
                    (myLocationViews[true] as? ImageView)?.visibility = View.GONE
                }
            }
        }
    }
}
