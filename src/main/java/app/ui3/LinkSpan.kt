package app.ui3

import webdialog.GeneralWebViewDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import kotlin.jvm.internal.Ref

// Opens the referenced URL when the span is tapped; the URL is read at click time.
class LinkSpan(
    private val urlRef: Ref.ObjectRef<String>,
    private val owner: GeneralWebViewDialog
) : ClickableSpan() {

    /**
     * urlRef.element is read on each tap, so a URL set after the span was created is used.
     */
    override fun onClick(textView: View) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlRef.element))
        owner.context.startActivity(intent, null)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // super applies the default link styling; only the colour is replaced afterwards.
        ds.color = Color.parseColor("#0057A3")
    }
}
