package viewutil

import android.view.View
import androidx.core.view.ViewCompat

object ViewHelper {
    /** Once the view is in a window, asks again for the window insets, so the view gets them once it is attached. */
    @JvmStatic fun ensureTagged(view: View) {
        ViewCompat.requestApplyInsets(view)
    }
}
