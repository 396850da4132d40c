package app.ui3

import app.util2.UiHelper
import com.galbefen.MainActivity

/**
 * The main screen's handler of a long press on a shortcut of the shortcut-editing dialog
 * (ItemLongClickListener modes 0 and 2, which consume the press; mode 1 opens the dialog's own edit
 * mode): the home's shortcut pages go into their edit mode (isShortcutEditable, which the home's
 * scroll listener and expand animations read), each tile with its remove mark.
 */
class LongPressHandler(val activity: MainActivity) {
    fun onLongPress() {
        UiHelper.logDebug("[lp] long press on " + activity.currentViewName)
        activity.shortcutEditor().isShortcutEditable = true
        activity.shortcutEditor().refreshShortcuts()
    }
}
