package app.clicks

import android.view.View
import app.transport.model.TaxiStop
import com.galbefen.MainActivity

/**
 * The arrival-times button of a stop dialog: mode 0 opens the MTR station's arrivals, mode 1 the
 * light rail stop's. The station or stop id is the row's stop id.
 */
class RouteClickListener(private val host: NearbyStopDialog, private val route: TaxiStop, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = host.activity
        host.dialog.dismiss()
        when (mode) {
            0 -> {
                activity.mtrEtaView.setup(route.minutesC.toString(), "", "", "nearbyStopDialog")
                MainActivity.showExpandView(activity, activity.mtrEtaView.getMtrEtaView())
            }
            else -> {
                activity.lrtEtaView.setupView(route.minutesC.toString(), "nearbyStopDialog")
                MainActivity.showExpandView(activity, activity.lrtEtaView.getEtaView())
            }
        }
    }
}
