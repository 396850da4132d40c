package databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import com.galbefen.R

/**
 * Views of the web view module page (new_web_view): the root, the header slot, the WebView and the
 * loading view the page's popups bring forward.
 */
class NewWebViewBinding(
    @JvmField val newWebView: LinearLayout,
    @JvmField val newWebViewHeader: LinearLayout,
    @JvmField val newWebViewWebView: WebView,
    @JvmField val loadingView: LinearLayout
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): NewWebViewBinding {
            val root = inflater.inflate(R.layout.new_web_view, null, false)
            return NewWebViewBinding(
                root as LinearLayout,
                required(root, R.id.new_web_view_header),
                required(root, R.id.new_web_view_web_view),
                required(root, R.id.new_web_view_loading_view)
            )
        }

        private fun <T : View> required(root: View, id: Int): T =
            root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }
}
