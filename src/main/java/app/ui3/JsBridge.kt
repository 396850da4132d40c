package app.ui3

import android.view.View
import android.webkit.JavascriptInterface

/**
 * The park-and-ride card's "Android" object: once the page reports its content height (see
 * ModalWebViewClient mode 1), the web view is sized to it (page pixels scaled by density) and the
 * card, built invisible, is shown.
 */
class JsBridge(private val owner: ParkNRideDialog) {
    @JavascriptInterface
    fun onContentHeight(height: Int) {
        owner.activity.runOnUiThread {
            val params = owner.webView.layoutParams
            params.height = (height * owner.density).toInt()
            owner.webView.layoutParams = params
            owner.view.visibility = View.VISIBLE
        }
    }
}
