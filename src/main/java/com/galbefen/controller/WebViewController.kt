package com.galbefen.controller

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.galbefen.ActivityHelper
import com.galbefen.R

/**
 * The stand-alone web page of WebViewActivity, written from its calls there: a title line, the
 * page, and a footer with a share button when the extras ask for them.
 */
class WebViewController(private val activity: Activity) {
    private val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    private val titleView = TextView(activity)
    private val webView = WebView(activity)
    private val footer = LinearLayout(activity)
    private val shareButton = TextView(activity)
    var fromView = ""
    var tag = ""
    var mode = 0
    var isEtrafficMode = true
    var activityHelper: ActivityHelper? = null

    /** Where the page was opened from and its tag (WebViewActivity passes empty ones). */
    fun prepare(fromView: String, tag: String) {
        this.fromView = fromView
        this.tag = tag
    }

    /** Sets the title, the footer and its share button (sharing shareLink, else the url) and loads url. */
    fun configure(url: String?, mode: Int, showFooterPanel: Boolean, showShareBtn: Boolean, shareLink: String?,
                  isEtrafficMode: Boolean, title: String?, activityHelper: ActivityHelper) {
        this.mode = mode
        this.isEtrafficMode = isEtrafficMode
        this.activityHelper = activityHelper
        titleView.text = title ?: ""
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        shareButton.text = activity.getString(R.string.general_share)
        shareButton.visibility = if (showShareBtn) View.VISIBLE else View.GONE
        shareButton.setOnClickListener {
            val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, shareLink ?: url)
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.general_share)))
        }
        footer.addView(shareButton)
        footer.visibility = if (showFooterPanel) View.VISIBLE else View.GONE
        root.addView(titleView)
        root.addView(webView, LinearLayout.LayoutParams(-1, 0, 1f))
        root.addView(footer)
        if (url != null) webView.loadUrl(url)
    }

    fun getView(): View = root

    /** Goes one page back in the page's history when it has one; false when there is none. */
    fun canGoBack(): Boolean {
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }
}
