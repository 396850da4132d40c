package app.ui3

import app.util2.UiHelper
import com.galbefen.MainActivity

/**
 * The main screen's handler of a long press on a shortcut of the shortcut-editing dialog
 * (ItemLongClickListener modes 0 and 2, which consume the press). Nothing in the tree says more
 * about what the activity does with it, so the press is only logged.
 */
class LongPressHandler(val activity: MainActivity) {
    fun onLongPress() {
        UiHelper.logDebug("[lp] long press on " + activity.currentViewName)
    }
}
