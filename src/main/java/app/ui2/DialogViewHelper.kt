package app.ui2

import android.graphics.Rect
import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi

/** Calls that exist from API 29 (Q) on; callers check the version first. */
@RequiresApi(Build.VERSION_CODES.Q)
object DialogViewHelper {
    /** The dialog keeps its own colours in the system's forced dark mode. */
    @JvmStatic
    fun applyApi29Settings(view: View) {
        view.isForceDarkAllowed = false
    }

    /** The line keeps its own colour in the system's forced dark mode. */
    @JvmStatic
    fun applyApi29Style(view: View) {
        view.isForceDarkAllowed = false
    }

    /** Edge swipes over the view go to the view, not to the system's back gesture. */
    @JvmStatic
    fun applyGestureInsets(view: View) {
        view.addOnLayoutChangeListener { v, left, top, right, bottom, _, _, _, _ ->
            v.systemGestureExclusionRects = listOf(Rect(0, 0, right - left, bottom - top))
        }
    }
}
