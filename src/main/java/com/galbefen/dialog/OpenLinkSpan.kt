/*
 * Wraps a URLSpan so that tapping its text opens that span's URL in another app through the quick
 * search view's activity.
 */
package com.galbefen.dialog

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View

class OpenLinkSpan(val urlSpan: URLSpan, val quickSearchView: NewQuickSearchView) : ClickableSpan() {
    override fun onClick(view: View) {
        val url = urlSpan.getURL()
        // An ACTION_VIEW intent with the URL as data lets the system pick the app that handles
        // that link.
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        quickSearchView.activity.startActivity(i)
    }

}
