/*
 * Scrolls each finished page back to its top. Every link is handed to an external app through an
 * ACTION_VIEW intent instead of loading inside the WebView.
 */
package app.carpark3

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

class CarParkWebViewClient(
    val owner: CarparkDetailsView,
    val kind: Int,
) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        view.scrollTo(0, 0)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        try {
            owner.activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No installed app handles this URL; it is left unopened.
        }
        // Returning true stops the WebView from loading the URL itself, even when no app could
        // open it.
        return true
    }
}
