package listeners

import android.view.View
import app.ui4.NewWebView

/**
 * Click listener of header buttons, chosen by kind: the web page's back button (3) leaves the
 * page for its parent view. Other kinds do nothing.
 */
class HeaderClickListener(private val kind: Int, private val owner: Any) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            3 -> (owner as NewWebView).handleBack(true)
        }
    }
}
