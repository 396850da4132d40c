/*
 * Sizes a dialog's content area from a measured height h and shows the dialog if it is not already
 * visible. The height is h plus 32 dp of padding, clamped against the screen height held in
 * Main.counterV. Mode 0 works on a GeneralWebViewDialog container. Other modes work on a
 * ParkNRideDialog web view and first measure its header and action bar.
 */
package app.ui3

import webdialog.GeneralWebViewDialog
import android.view.View
import com.galbefen.Main
import app.text.SharedHelpers

class DialogResizeRunnable(val dg:Any,val h:Int,val density:Float,val mode:Int): Runnable{
    override fun run() {
        when (mode) {
            0 -> {
                val dialog = dg as GeneralWebViewDialog
                val params = dialog.containerLayout.layoutParams
                // The cap is counterV minus the footer height minus 400 px. With counterV = 2000,
                // a 100 px footer and density 2, h = 500 gives 500 + 64 = 564 px. With h = 1600
                // the height is clamped to 1500 px, and the padding is not added.
                if (h > (Main.counterV - dialog.footerLayout.height - 400)) {
                    params.height = Main.counterV - dialog.footerLayout.height - 400
                } else {
                    params.height = (32 * density).toInt() + h
                }
                dialog.containerLayout.layoutParams = params
                dialog.containerLayout.requestLayout()
                dialog.rootLayout.visibility = View.VISIBLE
                SharedHelpers.logInt(h, "Measured webview height ")
                // The show() call is guarded, so running this again on a visible dialog only
                // resizes it.
                if (!dialog.dialog.isShowing) {
                    dialog.dialog.show()
                }
            }
            else -> {
                val dialog = dg as ParkNRideDialog
                val params = dialog.webView.layoutParams
                // UNSPECIFIED specs let the action view and header report their natural heights
                // before the dialog is laid out. Those heights feed the cap below.
                val width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                val height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                dialog.actionView.measure(width, height)
                dialog.header.measure(width, height)
                val maxHeight =
                    Main.counterV - dialog.actionView.measuredHeight - dialog.header.measuredHeight - 450
                if (h > maxHeight) {
                    params.height = maxHeight
                } else {
                    // The padding is added only when h is within the cap. At the cap, the height
                    // is exactly maxHeight.
                    params.height = (32 * density).toInt() + h
                }
                dialog.webView.layoutParams = params
                dialog.container.requestLayout()
                dialog.view.visibility = View.VISIBLE
                SharedHelpers.logIntPair(h, "Measured webview height = ", maxHeight, " || maxHeight = ")
                if (!dialog.dialog.isShowing) {
                    dialog.dialog.show()
                }
            }
        }
    }
}
