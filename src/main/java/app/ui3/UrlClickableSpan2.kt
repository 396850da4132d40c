/*
 * A link span in a GeneralRecyclerDialog that opens a shared URL with an ACTION_VIEW intent, drawn
 * in a theme-dependent colour without underline.
 */
package app.ui3

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.galbefen.Main
import kotlin.jvm.internal.Ref

class UrlClickableSpan2(val urlRef: Ref.ObjectRef<String>, val host: GeneralRecyclerDialog) : ClickableSpan() {
    override fun onClick(textView: View) {
        // The reference is read at click time, and an empty URL does nothing.
        if (this.urlRef.element as String != "") {
            val intent = Intent("android.intent.action.VIEW", Uri.parse(this.urlRef.element as String))
            this.host.context.startActivity(intent, null)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.setColor(if (Main.currentTheme == 0) Color.parseColor("#0057A3") else Color.parseColor("#62B7FF"))
        ds.isUnderlineText = false
    }
}
