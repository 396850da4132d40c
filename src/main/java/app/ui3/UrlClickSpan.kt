/*
 * A clickable text span that opens a URL with a VIEW intent. It draws the link in a fixed colour
 * with no underline.
 */
package app.ui3

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import kotlin.jvm.internal.Ref

class UrlClickSpan(private val url: Ref.ObjectRef<String>, private val host: GeneralRecyclerDialog) : ClickableSpan() {
    override fun onClick(textView: View) {
        // The URL is read from the shared reference at click time, so any reassignment made after
        // the span was built is used.
        val browserUrl = this.url.element
        this.host.context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(browserUrl)), null)
    }

    override fun updateDrawState(ds: TextPaint) {
        // The base styling is applied first, and then its colour and underline are overridden.
        super.updateDrawState(ds)
        ds.setColor(Color.parseColor("#0057A3"))
        ds.isUnderlineText = false
    }
}
