package app.ui2

import android.view.View
import app.ui3.DialogController
import app.ui4.NewWebView
import app.util2.UiHelper

/**
 * A button acting on two objects, by kind: 28 the web page loading dialog's "refresh" button, which
 * closes the dialog (first) and reloads the page (second).
 */
class PairActionClickListener(private val kind: Int, private val first: Any?, private val second: Any?) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            28 -> {
                (first as DialogController).close()
                (second as NewWebView).reload()
            }
            else -> UiHelper.logDebug("pair action $kind clicked")
        }
    }
}
