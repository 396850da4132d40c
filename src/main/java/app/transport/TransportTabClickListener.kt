/*
 * Switches the transport screen between its nearby tab (mode 0) and its route information tab (any
 * other mode). Each branch sets the transport view mode and the status bar style. It also rewrites
 * both tab buttons' content descriptions so that only the chosen tab carries the talkback_selected
 * prefix. Both buttons must be Buttons, or the casts throw.
 */
package app.transport

import android.view.View
import android.widget.Button
import app.ui4.HorizontalTabBar
import app.util2.UiHelper
import com.galbefen.R

class TransportTabClickListener(private val controller: TransportExpandableView,
        private val mode: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                controller.mainActivity.transportView.setViewMode(0)

                UiHelper.setStatusBarStyle(
                    controller.mainActivity.window,
                    true,
                    null
                )

                controller.mainActivity.onNearbyTabSelected()

                (controller.mainLayout.nearbySearchButtonA as Button).contentDescription =
                    controller.mainActivity.getString(R.string.talkback_selected) + controller.mainActivity.getString(
                        R.string.transport_nearby
                    )
                (controller.mainLayout.nearbySearchButtonB as Button).contentDescription =
                    controller.mainActivity.getString(R.string.transport_route_info)

            }
            else -> {
                // Route info opens transportInfoView on menu 1, child menu 0. selectedIndex is set
                // before refreshTabs so the tab bar redraws with the new selection.
                controller.mainActivity.transportView.setViewMode(1)
                controller.mainActivity.transportInfoView.currentMenu = 1
                controller.mainActivity.transportInfoView.currentChildMenu = 0
                controller.mainActivity.transportInfoView.showMenu(1, false)
                controller.mainActivity.transportInfoView.menuScroll.selectedIndex = 1

                HorizontalTabBar.refreshTabs(controller.mainActivity.transportInfoView.menuScroll)

                // The second argument is false here and true for the nearby tab; the third is null
                // in both.
                UiHelper.setStatusBarStyle(
                    controller.mainActivity.window,
                    false,
                    null
                )

                controller.mainActivity.transportInfoView.setBottomMargin(60)

                (controller.mainLayout.nearbySearchButtonA as Button).contentDescription =
                    controller.mainActivity.getString(R.string.transport_nearby)
                (controller.mainLayout.nearbySearchButtonB as Button).contentDescription =
                    controller.mainActivity.getString(R.string.talkback_selected) + controller.mainActivity.getString(
                        R.string.transport_route_info
                    )
            }
        }
    }
}
