package app.clicks

import android.view.View
import app.ui3.BottomActionDialog
import app.ui3.ParkNRideDialog
import app.util2.UiHelper

/**
 * The street view button of a park-and-ride sheet: shows the street view at (lat, lng) when a
 * connection is available. mode 1 means target is the older BottomActionDialog sheet, any other
 * value the ParkNRideDialog.
 */
class StreetViewClickListener(
    private val lat: Double,
    private val lng: Double,
    private val mode: Int,
    private val target: Any,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = if (mode == 1) (target as BottomActionDialog).activity else (target as ParkNRideDialog).activity
        if (UiHelper.checkConnection(activity)) {
            UiHelper.openStreetView(activity, lat, lng)
        }
    }
}
