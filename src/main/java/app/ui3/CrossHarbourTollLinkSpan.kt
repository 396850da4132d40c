package app.ui3

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

// The toll note's link: opens the cross-harbour toll page in the browser.
class CrossHarbourTollLinkSpan(
    private val url: String,
    private val owner: GeneralRecyclerDialog
) : ClickableSpan() {

    override fun onClick(textView: View) {
        owner.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = Color.parseColor("#0057A3")
    }
}
