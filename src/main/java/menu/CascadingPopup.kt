package menu

import android.os.Handler
import android.os.Looper

/** A popup that opens submenus beside their items: the open levels, innermost last. */
class CascadingPopup {
    /** Posts the delayed submenu opening when an item is hovered. */
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val showingMenus = ArrayList<PopupLevel>()
    /** Set while a level is closed for a hover, so the levels close without their animation. */
    @JvmField var shouldCloseImmediately = false
}
