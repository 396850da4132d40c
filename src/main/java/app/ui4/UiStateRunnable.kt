/*
 * Runnable whose actionType picks a UI change on the owning NewWebView. 0 hides the header zoom
 * controls, 1 shows the web views, and any other value makes the web view visible.
 * EventResultCallback posts it with 1 after a successful event dispatch.
 */
package app.ui4

import android.view.View
import android.widget.LinearLayout

class UiStateRunnable(private val owner: NewWebView, private val actionType: Int) : Runnable {
    override fun run() {
        when (actionType) {
            0 -> {
                val headerControls = owner.HeaderView.binding
                headerControls.zoomC2View.visibility = View.GONE
                headerControls.zoomS1View.visibility = View.GONE
                headerControls.zoomHView.visibility = View.GONE
                (headerControls.zoomView as LinearLayout).visibility = View.GONE
                // The spare zoom view keeps its space (INVISIBLE) while webviewContainer is
                // visible or invisible, and collapses only when webviewContainer is GONE.
                val spareVisibility = if ((headerControls.webviewContainer as android.widget.ImageView).visibility != View.GONE) View.INVISIBLE else View.GONE
                (headerControls.zoomSpareView as LinearLayout).visibility = spareVisibility
            }
            1 -> owner.showWebViews()
            else -> owner.setWebViewVisible(true)
        }
    }
}
