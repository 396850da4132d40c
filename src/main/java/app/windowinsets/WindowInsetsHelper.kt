/*
 * Builds a WindowInsetsCompat from the current window metrics' insets, with no view to resolve
 * against. currentWindowMetrics needs API level 30 or higher.
 */
package app.windowinsets

import android.content.Context
import android.view.WindowManager
import androidx.core.view.WindowInsetsCompat

object WindowInsetsHelper {

    fun getWindowInsets2(context: Context): WindowInsetsCompat {
        val windowMetrics =
            context.getSystemService(WindowManager::class.java).currentWindowMetrics
        return WindowInsetsCompat.toWindowInsetsCompat(windowMetrics.windowInsets, null)
    }
}
