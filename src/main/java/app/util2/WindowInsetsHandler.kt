/*
 * Applies system bar insets to a view: it stores the top and bottom insets in dp on Main, pads the
 * view's top and/or bottom according to mode, sets the main root layout's background and consumes
 * the insets.
 */
package app.util2

import android.view.View
import android.widget.LinearLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

class WindowInsetsHandler(
    private val mode: Int,
    private val color: Int,
    private val activity: MainActivity
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        UiHelper.logDebug("[setupWindow] v: $v | windowInsets: $windowInsets")
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        UiHelper.logDebug("[setupWindow] mode: $mode")
        val density = activity.context.resources.displayMetrics.density
        // Keep the system bar insets in dp for later layout work
        Main.topInsetDp = (insets.top / density).toInt()
        Main.bottomInsetDp = (insets.bottom / density).toInt()
        // Modes 0 and 3 pad top and bottom, 1 only the top, 2 only the bottom, 4 neither; 0, 2 and
        // 4 use the main_background_0 drawable, 1 and 3 the color resource. Any other mode changes
        // no padding or background.
        when (mode) {
            0 -> {
                v.setPadding(v.paddingLeft, insets.top, v.paddingRight, insets.bottom)
                (activity.getMainBinding().root as LinearLayout).setBackgroundResource(R.drawable.main_background_0)
            }
            1 -> {
                v.setPadding(v.paddingLeft, insets.top, v.paddingRight, 0)
                (activity.getMainBinding().root as LinearLayout).setBackgroundColor(UiHelper.getColorResource(activity, color))
            }
            2 -> {
                v.setPadding(v.paddingLeft, 0, v.paddingRight, insets.bottom)
                (activity.getMainBinding().root as LinearLayout).setBackgroundResource(R.drawable.main_background_0)
            }
            3 -> {
                v.setPadding(v.paddingLeft, insets.top, v.paddingRight, insets.bottom)
                (activity.getMainBinding().root as LinearLayout).setBackgroundColor(UiHelper.getColorResource(activity, color))
            }
            4 -> {
                v.setPadding(v.paddingLeft, 0, v.paddingRight, 0)
                (activity.getMainBinding().root as LinearLayout).setBackgroundResource(R.drawable.main_background_0)
            }
        }
        // Returning CONSUMED keeps these insets from reaching child views, so they do not pad for
        // them again.
        return WindowInsetsCompat.CONSUMED
    }
}
