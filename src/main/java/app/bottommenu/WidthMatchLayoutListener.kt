package app.bottommenu

import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Global layout listener that matches widths.
 *
 * Once [measuredView] has a width, this listener gives [textView] LayoutParams
 * with that exact width and WRAP_CONTENT height, then removes the owner's
 * listener from [container]'s ViewTreeObserver and clears it.
 */
class WidthMatchLayoutListener(
    val measuredView: TextView,
    val textView: TextView,
    val container: LinearLayout,
    val owner: RouteDetailView
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Layout passes before measurement report width 0 and are ignored; the listener stays
        // registered until a positive width arrives.
        if (measuredView.width > 0) {
            // -2 is WRAP_CONTENT for the height.
            val layoutParams = LinearLayout.LayoutParams(measuredView.width, -2)
            textView.layoutParams = layoutParams
            container.viewTreeObserver.removeOnGlobalLayoutListener(owner.stopLayoutListener)
            owner.stopLayoutListener = null
        }
    }
}
