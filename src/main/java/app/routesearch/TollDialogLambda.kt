/*
 * Shows a web dialog of toll information when invoked, using a title, content and warning fixed at
 * construction. Mode 0 passes the tunnel toll store data under "ROADTOLLS"; any other mode passes
 * the HtmlLoader cross-harbour data under "CROSS_HARBOUR_TUNNEL_TOLLS".
 */
package app.routesearch

class TollDialogLambda(
    val holder: RouteSearchPanel,
    val title: String,
    val content: String,
    val warning: String,
    val mode: Int,
) : () -> Unit {
    override fun invoke() {
        val outerWrapper = holder
        when (mode) {
            0 -> {
                val rawData = app.toll.TunnelTollStore.crossHarbourTunnelToll
                app.util2.UiHelper.logDebug("[tlt toll] TunnelTollData: $rawData")
                // The toll data is read when the dialog opens, not when the lambda is built, so
                // later changes to the store are shown.
                webdialog.GeneralWebViewDialog.createDialog(webdialog.GeneralWebViewDialog(outerWrapper.activity), title, "ROADTOLLS", app.time.TimeFormatter.format(false), content, warning, rawData).show()
            }
            else -> {
                val rawData = app.marker.HtmlLoader.crossHarbourTunnelToll
                app.util2.UiHelper.logDebug("[cht toll] crossHarbourTunnelTollData: $rawData")
                webdialog.GeneralWebViewDialog.createDialog(webdialog.GeneralWebViewDialog(outerWrapper.activity), title, "CROSS_HARBOUR_TUNNEL_TOLLS", app.time.TimeFormatter.format(false), content, warning, rawData).show()
            }
        }
    }
}
