/*
 * Handles a click on one nearby row, with action choosing between the MTR ETA view (0), the LRT
 * ETA view (1) and the route detail screen (any other value). The MTR and LRT views are created on
 * the activity only when not yet initialized and are reused on later clicks. Each is set up from
 * the row's minutesC as a string before MainActivity.showView displays it. The route detail path
 * first dismisses any initialized popup dialog and then opens the detail from the row's minutesA
 * to minutesD values.
 */
package app.nearby

import android.view.View
import app.bottommenu.LrtEtaView
import app.bottommenu.MtrEtaView
import app.util2.UiHelper
import com.galbefen.MainActivity

class NearbyRouteClickListener(
    private val adapter: NearbyRouteAdapter,
    private val position: Int,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val idx = position
        when (action) {

            // ------------------------- MTR -------------------------
            0 -> {
                // The initialization check stops a new view from replacing the existing one on
                // every click.
                if (!adapter.activity.isMtrEtaViewInitialized()) {
                    adapter.activity.mtrEtaView = MtrEtaView(adapter.activity)
                }
                // minutesC is the only row value passed in, and the two middle arguments are empty
                // strings.
                adapter.activity.mtrEtaView.setup(
                    adapter.routes[idx].minutesC.toString(),
                    "",
                    "",
                    adapter.sourceView
                )
                MainActivity.showView(
                    adapter.activity,
                    adapter.activity.mtrEtaView.getMtrEtaView()
                )
            }

            // ------------------------- LRT -------------------------
            1 -> {
                if (!adapter.activity.isLrtEtaViewInitialized()) {
                    adapter.activity.lrtEtaView = LrtEtaView(adapter.activity)
                }
                adapter.activity.lrtEtaView
                    .setupView(
                        adapter.routes[idx].minutesC.toString()
                    )

                MainActivity.showView(
                    adapter.activity,
                    adapter.activity.lrtEtaView.getEtaView()
                )
            }

            // --------------------- ROUTE DETAIL ---------------------
            else -> {
                // The dialog is dismissed only if it was ever initialized, because the check
                // guards access to it.
                if (adapter.activity.isPopupDialogInitialized())
                    adapter.activity.popupDialog.dismiss()

                // Only "POIMapView" is passed through as the source. Every other sourceView opens
                // the detail as "nearbyTransportView".
                if (adapter.sourceView == "POIMapView") {
                    UiHelper.openRouteDetailAtPosition(
                        adapter.activity,
                        adapter.sourceView,
                        adapter.routes[idx].minutesA,
                        adapter.routes[idx].minutesB,
                        adapter.routes[idx].minutesC,
                        adapter.routes[idx].minutesD
                    )
                } else {
                    UiHelper.openRouteDetailAtPosition(
                        adapter.activity,
                        "nearbyTransportView",
                        adapter.routes[idx].minutesA,
                        adapter.routes[idx].minutesB,
                        adapter.routes[idx].minutesC,
                        adapter.routes[idx].minutesD
                    )
                }
            }
        }
    }
}
