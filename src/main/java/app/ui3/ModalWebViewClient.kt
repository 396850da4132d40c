/*
 * One WebViewClient serves three screens, and the constructor's mode decides how owner is cast and
 * which callbacks act. owner must have the type that matches mode, or the casts throw
 * ClassCastException.
 */
package app.ui3

import webdialog.GeneralWebViewDialog
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import com.galbefen.activity.StartActivity

// Mode 0 serves GeneralWebViewDialog, mode 1 ParkNRideDialog; mode 2 belongs to StartActivity.
class ModalWebViewClient(
    private val mode: Int,
    private val owner: Any
) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        when (mode) {
            0 -> {
                // After loading finishes, the page is asked to report document.body.scrollHeight
                // through the JavaScript bridge registered as Android.
                super.onPageFinished(view, url)
                (owner as GeneralWebViewDialog).webView.loadUrl(
                    "javascript:window.Android.onContentHeight(document.body.scrollHeight);"
                )
            }
            1 -> {
                super.onPageFinished(view, url)
                (owner as ParkNRideDialog).webView.loadUrl(
                    "javascript:window.Android.onContentHeight(document.body.scrollHeight);"
                )
            }
            else -> {
                // Any mode other than 0 or 1 resets the scroll position to the top-left instead of
                // measuring the content.
                view.scrollTo(0, 0)
            }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        when (mode) {
            2 -> {
                val url = request?.url.toString()
                val activity = owner as StartActivity
                // Tapped links open in the dividerThree WebView instead: the body row and its
                // container are shown and the footer is hidden. Returning true stops the original
                // WebView from loading the URL; other modes fall through to the default handling.
                activity.mainLayout.bodyRow.visibility = View.VISIBLE
                (activity.mainLayout.dividerOne as RelativeLayout).visibility = View.VISIBLE
                (activity.mainLayout.dividerThree as WebView).loadUrl(url)
                activity.mainLayout.footerRow.visibility = View.GONE
                return true
            }
        }
        return super.shouldOverrideUrlLoading(view, request)
    }
}
