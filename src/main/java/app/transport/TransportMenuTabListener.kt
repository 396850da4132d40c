package app.transport

import app.ui4.HeaderScrollCallback

/**
 * The mode tabs along the top of the transport info page. The tabs run in menu id order (0 mtr, 1
 * bus, 2 gmb, ... 7 residents), so a picked tab's index is the menu to show.
 */
class TransportMenuTabListener(private val page: TransportInfoView) : HeaderScrollCallback {
    override fun onHeaderScroll(index: Int) {
        page.setMenuScrollPosition(index)
        page.showMenu(index, false)
        page.activity.refreshMenu()
        page.activity.setMenuRefreshed(true)
    }
}
