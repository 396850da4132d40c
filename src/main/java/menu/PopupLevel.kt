package menu

import androidx.appcompat.view.menu.MenuBuilder

/** One open level of a cascading popup: the menu it shows and where. */
class PopupLevel(@JvmField val menu: MenuBuilder, @JvmField val position: Int)
