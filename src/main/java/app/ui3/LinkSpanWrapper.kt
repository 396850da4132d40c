package app.ui3

import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View

/** A tappable link over the range of [span]: a tap opens the span's URL. */
class LinkSpanWrapper(val span: URLSpan) : ClickableSpan() {
    override fun onClick(widget: View) {
        span.onClick(widget)
    }
}
