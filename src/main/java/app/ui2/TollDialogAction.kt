/*
 * Opens a web view dialog with toll information for the ExitInfo at a position in the drive
 * adapter's items. actionId selects the cross-harbour tunnel tolls page or the road tolls page.
 */
package app.ui2

import app.model2.ExitInfo
import app.toll.TunnelTollStore
import app.marker.HtmlLoader
import webdialog.GeneralWebViewDialog
import app.time.TimeFormatter

internal class TollDialogAction(
    private val adapter: RouteSearchDriveAdapter,
    private val position: Int,
    private val actionId: Int
) : () -> Unit {
    override fun invoke() {
        // Both branches use the item's chtName, tunnelEta and chtId, with the current time from
        // TimeFormatter. Only the page tag and the HTML source differ: 0 uses HtmlLoader's
        // content, and any other value uses TunnelTollStore's. An item that is not an ExitInfo
        // throws ClassCastException.
        when (actionId) {
            0 -> {
                GeneralWebViewDialog(adapter.context).createDialog(
                    (adapter.items[position] as ExitInfo).chtName, "CROSS_HARBOUR_TUNNEL_TOLLS", TimeFormatter.currentTime(false),
                    (adapter.items[position] as ExitInfo).tunnelEta, (adapter.items[position] as ExitInfo).chtId,
                    HtmlLoader.crossHarbourTunnelToll
                ).show()
            }
            else -> {
                GeneralWebViewDialog(adapter.context).createDialog(
                    (adapter.items[position] as ExitInfo).chtName, "ROADTOLLS", TimeFormatter.currentTime(false),
                    (adapter.items[position] as ExitInfo).tunnelEta, (adapter.items[position] as ExitInfo).chtId, TunnelTollStore.crossHarbourTunnelToll
                ).show()
            }
        }
    }
}
