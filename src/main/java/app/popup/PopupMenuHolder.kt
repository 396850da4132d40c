package app.popup

import android.app.Dialog
import android.content.Context
import android.widget.LinearLayout

/**
 * A pop-up menu shown as a full-window dialog: its views (background, menu, pointer triangle and
 * the entry list), the activity it belongs to and mode, the number of the entry shown as selected.
 */
class PopupMenuHolder {
    var activity: Context? = null
    var mode = 0
    lateinit var dialog: Dialog
    lateinit var popUpMenuMainView: LinearLayout
    lateinit var popUpMenuBgView: LinearLayout
    lateinit var popUpMenuTriangleView: LinearLayout
    lateinit var popUpMenuContentView: LinearLayout
}
