package app.windowinsets

import android.content.Context
import android.view.WindowManager
import t0.q1_2

object WindowInsetsHelper {

    /**
     * Reads the insets of the current window; getCurrentWindowMetrics requires API level 30 or
     * higher.
     */
    fun getWindowInsets2(context: Context): q1_2 {
        val windowMetrics =
            context.getSystemService(WindowManager::class.java).currentWindowMetrics
        return q1_2.g(null, windowMetrics.windowInsets)
    }
}
