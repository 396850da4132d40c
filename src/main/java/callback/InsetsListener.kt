package callback

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Edge-to-edge padding (API 35+): the view is padded by the system bars. Kind 1 pads only the top
 * and keeps the view's own bottom padding; other kinds pad top and bottom.
 */
class InsetsListener(private val kind: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        val bottom = if (kind == 1) view.paddingBottom else bars.bottom
        view.setPadding(view.paddingLeft, bars.top, view.paddingRight, bottom)
        return WindowInsetsCompat.CONSUMED
    }
}
