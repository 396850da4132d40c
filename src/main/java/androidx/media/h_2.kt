package androidx.media

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import app.bridge2.DispatchAdapter
import menu.CascadingPopup
import menu.PopupLevel

/** Role 1: the hover task of a cascading popup; it closes the next level and opens the hovered item's submenu. */
class h_2(@JvmField val kind: Int, @JvmField val a: Any?, @JvmField val b: Any?, @JvmField val c: Any?, @JvmField val d: Any?) : Runnable {
    override fun run() {
        val popup = (a as DispatchAdapter).target as CascadingPopup
        val next = b as PopupLevel?
        if (next != null) {
            popup.shouldCloseImmediately = true
            next.menu.close(false)
            popup.shouldCloseImmediately = false
        }
        val item = c as MenuItem
        if (item.isEnabled && item.hasSubMenu()) {
            (d as MenuBuilder).performItemAction(item, 4)
        }
    }
}
