/*
 * Makes a URLSpan's link clickable: onClick parses its url into an ACTION_VIEW intent and starts
 * it through the owning NewQuickSearchDialog's activity.
 */
package app.ui3

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View

class UrlClickableSpan(
    val urlSpan: URLSpan,
    val owner: NewQuickSearchDialog,
) : ClickableSpan() {

    override fun onClick(view: View) {
        val url = urlSpan.url
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
        }
        owner.activity.startActivity(intent)
    }
}
