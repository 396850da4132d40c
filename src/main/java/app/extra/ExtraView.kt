package app.extra

import android.view.View
import android.widget.LinearLayout
import com.galbefen.MainActivity

/**
 * The extra panel as MainActivity holds it (extraView, made on first use; shown while
 * Main.extraPanelEnabled). No class of the tree plays that role; inferred from its caller
 * (BackgroundTask 18): a page whose root view is getView() and which may hold a content view of
 * its own (content, null until one is set).
 */
class ExtraView(val activity: MainActivity) {
    private val rootView = LinearLayout(activity)
    var content: View? = null

    fun getView(): View = rootView
}
