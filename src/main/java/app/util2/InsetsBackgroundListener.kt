package app.util2

import android.view.View
import android.view.WindowInsets
import androidx.appcompat.app.AppCompatActivity

class InsetsBackgroundListener(private val activity: AppCompatActivity) : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsets): WindowInsets {
        val backgroundColor = UiHelper.getColorResource(activity, 75)
        view.setBackgroundColor(backgroundColor)
        val insets = windowInsets.getInsets(WindowInsets.Type.statusBars())
        // Top padding is set to the status bar inset on every insets pass.
        view.setPadding(0, insets.top, 0, 0)
        // Returned unchanged, so child views still receive the insets.
        return windowInsets
    }
}
