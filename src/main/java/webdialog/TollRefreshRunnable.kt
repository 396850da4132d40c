package webdialog

import app.toll.TunnelTollStore

/**
 * The one-minute refresh of a toll dialog: kind 0 cross-harbour tunnel tolls, 1 road tolls. While
 * the dialog is showing it reloads the toll page from the latest tolls and posts itself again a
 * minute later.
 */
class TollRefreshRunnable(private val webDialog: GeneralWebViewDialog, private val kind: Int) : Runnable {
    override fun run() {
        if (!webDialog.dialog.isShowing) return
        webDialog.html = TunnelTollStore.crossHarbourTunnelToll.toString()
        webDialog.loadHtml()
        webDialog.handler.postDelayed(this, 60_000)
    }
}
