package app.settings

import android.view.View
import android.widget.LinearLayout
import com.galbefen.MainActivity

/**
 * The settings page as MainActivity holds it (settingView, made on first use). No class of the
 * tree plays that role; inferred from its caller (BackgroundTask 18 compares the view being shown
 * with each page's root): a page whose root view is getView().
 */
class SettingView(val activity: MainActivity) {
    private val rootView = LinearLayout(activity)

    fun getView(): View = rootView
    // region h8
    /** A setting subpage closed (ToggleClickListener 0): the page is drawn again with the changed values. */
    fun refresh() = rootView.invalidate()
    // endregion
}
