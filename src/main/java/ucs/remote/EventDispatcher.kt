package ucs.remote

import android.view.View
import android.widget.LinearLayout

/** Views of the in-app video player page: its root and the WebView the video plays in. */
class EventDispatcher {
    lateinit var root: LinearLayout
    lateinit var webView: View
}
