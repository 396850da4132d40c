package app.compat

import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi

/** Settings of views that only API 29 and later have. */
object ViewApi29 {
    /** Views drawn into map marker bitmaps keep their own colours: the system's dark mode must not repaint them. */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.Q)
    fun configure(view: View) {
        view.isForceDarkAllowed = false
    }
}
