package app.menu

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder

/** Told when an item of a menu is picked and when the menu is prepared. */
interface MenuPresenter {
    fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean

    fun onMenuPrepared(menu: MenuBuilder)
}
