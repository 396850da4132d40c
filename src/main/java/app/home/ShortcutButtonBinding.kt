package app.home

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galbefen.R

/**
 * One shortcut tile, built in code: h the tile, f the button over it (taking taps once a listener is
 * set on it: the shortcut editor listens to h), g the icon, d the label,
 * c the remove badge (home pages in edit mode), b the add/remove badge of the shortcut editor and
 * e the circle behind it. The badges start hidden.
 */
class ShortcutButtonBinding private constructor(context: Context) {
    private val density = context.resources.displayMetrics.density
    private fun dp(value: Int) = (value * density).toInt()

    @JvmField val h = FrameLayout(context)
    @JvmField val g = ImageView(context).apply { id = R.id.short_cut_img }
    @JvmField val d = TextView(context).apply { id = R.id.short_cut_label; gravity = Gravity.CENTER; maxLines = 2 }
    @JvmField val f = Button(context).apply { id = R.id.short_cut_btn; background = null; isClickable = false }
    @JvmField val c = ImageView(context).apply { visibility = View.GONE }
    @JvmField val e = ImageView(context).apply { visibility = View.GONE }
    @JvmField val b = ImageView(context).apply { id = R.id.short_cut_action_img }

    init {
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, dp(8), 0, dp(8))
        }
        column.addView(g, LinearLayout.LayoutParams(dp(40), dp(40)))
        column.addView(d, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        h.addView(column, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        h.addView(f, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val badge = FrameLayout.LayoutParams(dp(20), dp(20), Gravity.TOP or Gravity.END)
        h.addView(e, badge)
        h.addView(b, FrameLayout.LayoutParams(badge))
        h.addView(c, FrameLayout.LayoutParams(badge))
    }

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater) = ShortcutButtonBinding(inflater.context)
    }
}
