/*
 * One-shot callback that detaches the activity's global-layout listener and clears its reference.
 * It then sets the layout's bottom margin to bottomMargin's value or to zero, and the other three
 * margins are always zero.
 */
package app.util2

import android.view.ViewGroup
import android.widget.LinearLayout
import com.galbefen.MainActivity
import kotlin.jvm.internal.Ref

class LayoutMarginUpdater(val layout: LinearLayout, val activity: MainActivity, val hasMargin: Boolean, val bottomMargin: Ref.IntRef): Function0<Unit> {
    override fun invoke() {
        layout.viewTreeObserver.removeOnGlobalLayoutListener(activity.layoutListener)
        activity.layoutListener = null
        if (hasMargin) {
            var lp = layout.layoutParams as ViewGroup.MarginLayoutParams
            // The shared IntRef is read at invoke time, so writes made to it before this call are
            // seen.
            lp.setMargins(0, 0, 0, bottomMargin.element)
            layout.layoutParams = lp
        } else {
            var lp = layout.layoutParams as ViewGroup.MarginLayoutParams
            lp.setMargins(0, 0, 0, 0)
            layout.layoutParams = lp
        }
    }
}
