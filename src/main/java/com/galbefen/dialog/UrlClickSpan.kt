/*
 * Makes a link span open its URL: on click it parses the wrapped URLSpan's url into an ACTION_VIEW
 * intent and starts it from the dialog's activity.
 */
package com.galbefen.dialog

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View

class UrlClickSpan(private val span: URLSpan, private val dialog: NewQuickSearchDialog)
    : ClickableSpan() {

    override fun onClick(textView: View) {
        val url = span.url
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        dialog.activity.startActivity(intent)
    }
}
