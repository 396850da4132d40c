package sheet

import android.view.View
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * While the sheet reaches under the status bar, pads its top by the part it covers and asks for
 * dark status-bar icons; below it, the padding and the window's own icon colour come back.
 */
class EdgeToEdgeCallback(bottomSheet: View, private val insetsCompat: WindowInsetsCompat) : BottomSheetBehavior.BottomSheetCallback() {
    private val initialPaddingTop = bottomSheet.paddingTop
    private var window: Window? = null
    private var lightStatusBar = false

    fun setWindow(window: Window?) {
        if (this.window === window) return
        this.window = window
        if (window != null) {
            lightStatusBar = WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars
        }
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) = setPaddingForPosition(bottomSheet)

    override fun onSlide(bottomSheet: View, slideOffset: Float) = setPaddingForPosition(bottomSheet)

    private fun setPaddingForPosition(sheet: View) {
        val statusBarTop = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).top
        val window = window
        if (sheet.top < statusBarTop) {
            if (window != null) WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true
            sheet.setPadding(sheet.paddingLeft, statusBarTop - sheet.top + initialPaddingTop, sheet.paddingRight, sheet.paddingBottom)
        } else if (sheet.top != 0) {
            if (window != null) WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = lightStatusBar
            sheet.setPadding(sheet.paddingLeft, initialPaddingTop, sheet.paddingRight, sheet.paddingBottom)
        }
    }
}
