package app.ui3

import com.galbefen.MainActivity

/**
 * The main screen's side menu, as the place popup's actions (ViewClickListener) close it after
 * they open a stop, its arrivals, a map location or a route. The tree holds no side menu view
 * yet, so this keeps only whether the menu is open; close() shuts it.
 */
class SideMenu(val activity: MainActivity) {
    var isOpen = false

    fun close() {
        isOpen = false
    }
}
