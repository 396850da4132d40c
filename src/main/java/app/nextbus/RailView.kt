package app.nextbus

import android.widget.LinearLayout
import app.util2.UiHelper
import com.galbefen.MainActivity

/**
 * The rail page (MainActivity.railView). No class of the tree plays that role and nothing in the
 * app makes it yet; inferred from its one caller, the route search page's theme reset: the page
 * takes the theme's background again (applyTheme) and its list is drawn again
 * (listController.refresh).
 */
class RailView(val activity: MainActivity) {
    val rootView = LinearLayout(activity)

    /** The page's list. */
    inner class ListController {
        val listView = LinearLayout(activity).also { rootView.addView(it) }
        fun refresh() = listView.invalidate()
    }
    val listController = ListController()

    fun applyTheme() = rootView.setBackgroundColor(UiHelper.getThemeColor(activity, 3))
}
