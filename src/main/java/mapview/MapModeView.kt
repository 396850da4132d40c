package mapview

import android.content.SharedPreferences
import android.view.View

/** A screen shown in one of several modes: its mode views, the saved mode, and the header's mode selector and icon. */
interface MapModeView {
    /** The view of each mode, by mode index. */
    val modeViews: List<View>
    fun getSettings(): ModeSettings
    fun getContentBinding(): ContentBinding
    fun getHeaderBinding(): HeaderBinding
    fun showView(view: View)

    /** The chosen mode and where it is saved. */
    class ModeSettings(@JvmField val preferences: SharedPreferences, @JvmField val key: String) {
        var viewMode: Int = preferences.getInt(key, 0)
    }

    class ContentBinding(@JvmField val container: View)

    class HeaderBinding(@JvmField val header: Header)

    class Header(@JvmField val modeSelector: View, @JvmField val modeIcon: View)
}
