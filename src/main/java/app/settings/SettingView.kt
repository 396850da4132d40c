package app.settings

import android.view.View
import android.widget.LinearLayout
import app.util2.UiHelper
import com.galbefen.MainActivity

/**
 * The settings page as MainActivity holds it (settingView, made on first use). No class of the
 * tree plays that role; inferred from its callers: BackgroundTask 18 compares the view being shown
 * with the page's root (getView()); the settings sub pages refresh it when they close (refresh,
 * refreshList); the announcement toggles reload it while it is the page shown under viewName().
 * Its rows are the root's children.
 */
class SettingView(val activity: MainActivity) {
    private val rootView = LinearLayout(activity)

    fun getView(): View = rootView

    /** The name the page is shown under (MainActivity.currentViewName). */
    fun viewName(): String = "settingView"

    /** The page takes the theme's background again. */
    fun refresh() {
        rootView.setBackgroundColor(UiHelper.getColorResource(activity, 3))
    }

    /** The rows are drawn again, so they show values changed elsewhere. */
    fun refreshList() {
        for (i in 0 until rootView.childCount) rootView.getChildAt(i).invalidate()
    }

    /** The page and its rows are refreshed in place (from: who asked, logged). */
    fun reload(from: String) {
        UiHelper.logDebug("[settings] reload from $from")
        refresh()
        refreshList()
    }
}
