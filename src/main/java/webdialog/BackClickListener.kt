package webdialog

import android.view.View
import android.webkit.JavascriptInterface
import android.widget.LinearLayout

/**
 * The page's "Android" object in a web dialog: once the page reports its content height, the web
 * view is sized to it (in page pixels, scaled by density) and the dialog is shown.
 */
class BackClickListener(private val webDialog: GeneralWebViewDialog) {
    @JavascriptInterface
    fun onContentHeight(height: Int) {
        webDialog.handler.post {
            val params = webDialog.webView.layoutParams
            if (params != null) {
                params.height = (height * webDialog.density).toInt()
                webDialog.webView.layoutParams = params
            } else {
                webDialog.webView.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (height * webDialog.density).toInt()
                )
            }
            webDialog.rootLayout.visibility = View.VISIBLE
        }
    }
}
