/*
 * Turns a dialog into a centred loading indicator, closes it, then retries its work: kind 0
 * restarts a route search on a RouteSearchPanel, and every other kind reloads a NewWebView. Both
 * branches first make the same view changes on the DialogController held in owner.
 */
package app.ui3

import android.view.View
import android.widget.LinearLayout
import app.ui4.NewWebView
import com.galbefen.R
import app.routesearch.RouteSearchPanel

/**
 * owner must be a DialogController, and target must match kind: a RouteSearchPanel for 0 and a
 * NewWebView otherwise. A mismatch makes the cast throw ClassCastException on click.
 */
class DialogProgressClickListener(
    val owner: Any,
    val scale: Float,
    val target: Any,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val controller = owner as DialogController
                val panel = target as RouteSearchPanel
                // The container becomes a square of 100 × scale pixels, so a scale of 2.5 gives
                // 250 by 250.
                val parsed = (100 * scale).toInt()
                controller.container.setLayoutParams(LinearLayout.LayoutParams(parsed, parsed))
                controller.container.setGravity(17)
                controller.progressBar.setVisibility(0)
                controller.icon.setVisibility(8)
                controller.titleView.setVisibility(0)
                controller.messageLayout.setVisibility(8)
                controller.titleView.setText(controller.context.getString(R.string.general_loading))
                controller.close()
                RouteSearchPanel.startRouteSearch(panel, false, 3)
            }

            else -> {
                val controller = owner as DialogController
                val webView = target as NewWebView
                val parsed = (100 * scale).toInt()
                controller.container.setLayoutParams(LinearLayout.LayoutParams(parsed, parsed))
                controller.container.setGravity(17)
                controller.progressBar.setVisibility(0)
                controller.icon.setVisibility(8)
                controller.titleView.setVisibility(0)
                controller.messageLayout.setVisibility(8)
                controller.titleView.setText(controller.context.getString(R.string.general_loading))
                controller.close()
                webView.reload()
            }
        }
    }
}
