package app.home

import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout

/**
 * The views of the shortcut setting page (shortcut_setting_view): stopList the header row,
 * newHeaderView and mainLayout the added shortcuts (grid and list) under routeStopData's title,
 * primaryView and contentView the shortcuts that can be added under screenName's title, and
 * routeAdapter the page's root.
 */
class ShortcutSettingBinding(
    @JvmField val stopList: LinearLayout,
    @JvmField val primaryView: GridLayout,
    @JvmField val screenName: TextView,
    @JvmField val mainLayout: GridView,
    @JvmField val newHeaderView: GridLayout,
    @JvmField val routeStopData: TextView,
    @JvmField val contentView: GridView,
    @JvmField val routeAdapter: LinearLayout
)
