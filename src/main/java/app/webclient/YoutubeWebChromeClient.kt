package app.webclient

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import app.announcement.AnnouncementViewBinding

/**
 * The video player page's chrome client: a video going full screen is shown over the page in
 * place of the web view, and the web view comes back when it leaves full screen.
 */
class YoutubeWebChromeClient(private val player: AnnouncementViewBinding) : WebChromeClient() {
    private var fullScreenView: View? = null
    private var fullScreenCallback: CustomViewCallback? = null

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        if (fullScreenView != null) {
            callback.onCustomViewHidden()
            return
        }
        fullScreenView = view
        fullScreenCallback = callback
        player.mainLayout.webView.visibility = View.GONE
        player.mainLayout.root.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onHideCustomView() {
        val view = fullScreenView ?: return
        player.mainLayout.root.removeView(view)
        player.mainLayout.webView.visibility = View.VISIBLE
        fullScreenView = null
        fullScreenCallback?.onCustomViewHidden()
        fullScreenCallback = null
    }
}
