package app.transport

import android.view.View

/**
 * Click listener for menu items of a [TransportInfoView].
 * Switches the selected menu and refreshes the activity's menu state.
 *
 * @param kind Selection branch: 0 = selectGmbMenu(index),
 *                                other = selectResidentsMenu(index, false)
 * @param infoView The TransportInfoView whose menu is being switched
 * @param index Zero-based menu index
 */
class ItemClickListener(
    val infoView:TransportInfoView,
    val index: Int,
    val kind:Int
) : View.OnClickListener {

    /**
     * Handles menu item clicks to switch the active menu.
     *
     * Branch 0: calls selectGmbMenu(index).
     * Branch other: calls selectResidentsMenu(index, false).
     *
     * Both branches then call refreshMenu() and setMenuRefreshed(true) on the activity.
     */
    override fun onClick(p0: View?) {
        // Any kind other than 0 takes the residents branch, so no kind value is rejected.
        when(kind){
            0->{
                infoView.selectGmbMenu(index)
                // The menu is rebuilt before the refreshed flag is set, the same order
                // HeaderScrollListener uses.
                val b = infoView.activity;b.refreshMenu() ; b.setMenuRefreshed(true)
            }
            else ->{
                infoView.selectResidentsMenu(index, false)
                val b = infoView.activity;b.refreshMenu() ; b.setMenuRefreshed(true)
            }
        }
    }
}
