/*
 * Callback that opens a GeneralWebViewDialog for an exit's tunnel, showing chtName, the current
 * time string, tunnelEta and chtId. Type 0 passes the key CROSS_HARBOUR_TUNNEL_TOLLS with the text
 * held in HtmlLoader.crossHarbourTunnelToll. Any other type passes ROADTOLLS with
 * TunnelTollStore.crossHarbourTunnelToll. Both read their shared field when invoke runs, not when
 * the callback is built, so the dialog shows whatever is stored there at that moment.
 */
package app.ui4

import app.toll.TunnelTollStore
import app.marker.HtmlLoader
import app.model2.ExitInfo
import app.time.TimeFormatter
import webdialog.GeneralWebViewDialog

class TollDialogLambda(
    val binder: RouteSearchItemBinder,
    val data: ExitInfo,
    val type: Int
) : Function0<Unit> {
    override fun invoke() {
        when (type) {
            0 -> {
                val dialog = GeneralWebViewDialog(binder.activity)
                val chtName = data.chtName
                val currentTimeString = TimeFormatter.currentTimeString(false)
                val toll = HtmlLoader.crossHarbourTunnelToll
                GeneralWebViewDialog.createDialog(
                        dialog,
                        chtName,
                        "CROSS_HARBOUR_TUNNEL_TOLLS",
                        currentTimeString,
                        data.tunnelEta,
                        data.chtId,
                        toll
                ).show()
            }
            else -> {
                val dialog = GeneralWebViewDialog(binder.activity)
                val chtName = data.chtName
                val currentTimeString = TimeFormatter.currentTimeString(false)
                val payload = TunnelTollStore.crossHarbourTunnelToll
                GeneralWebViewDialog.createDialog(
                        dialog,
                        chtName,
                        "ROADTOLLS",
                        currentTimeString,
                        data.tunnelEta,
                        data.chtId,
                        payload
                ).show()
            }
        }
    }
}
