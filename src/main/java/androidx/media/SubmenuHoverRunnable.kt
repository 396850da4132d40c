package androidx.media

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import app.bridge2.DispatchAdapter
import menu.CascadingPopup
import menu.PopupLevel

/** Role 1: the hover task of a cascading popup; it closes the next level and opens the hovered item's submenu. */
class SubmenuHoverRunnable(@JvmField val kind: Int, @JvmField val adapter: Any?, @JvmField val next: Any?, @JvmField val item: Any?, @JvmField val menu: Any?) : Runnable {
    override fun run() {
        val popup = (adapter as DispatchAdapter).target as CascadingPopup
        val next = this.next as PopupLevel?
        if (next != null) {
            popup.shouldCloseImmediately = true
            next.menu.close(false)
            popup.shouldCloseImmediately = false
        }
        val item = this.item as MenuItem
        if (item.isEnabled && item.hasSubMenu()) {
            (menu as MenuBuilder).performItemAction(item, 4)
        }
    }
}
