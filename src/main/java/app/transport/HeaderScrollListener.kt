package app.transport

import app.ui4.HeaderScrollCallback
import app.ui4.HorizontalTabBar
import kotlin.jvm.internal.Ref
import app.text.SharedHelpers

/**
 * Scroll listener for the bus route menu header.
 * Switches the active bus menu to the one at the scrolled header index
 * and keeps the tab bar selection in step with it.
 *
 * @param owner The TransportInfoView whose menu is being switched
 * @param selected Header index against which the scrolled index is compared
 */
class HeaderScrollListener(
    val owner: TransportInfoView,
    val selected: Ref.IntRef
) : HeaderScrollCallback {

    /**
     * Called when the header scroll position changes.
     *
     * 1. Builds the "[bus bug] headerScroll Index >>> " debug text.
     * 2. Calls `selectBusMenu(busMenuIndices[index])`.
     * 3. If index != selected: selects the tab at index and sets currentChildMenu.
     *    Otherwise selects the first tab.
     * 4. Calls refreshMenu() and setMenuRefreshed(true) on the activity.
     */
    override fun onHeaderScroll(index: Int) {
        SharedHelpers.logInt(index, "[bus bug] headerScroll Index >>> ")
        val a = owner
        // Throws IndexOutOfBoundsException if index is outside busMenuIndices.
        val busMenuIndex = a.menuOrder[index]
        a.selectBusMenu(busMenuIndex)

        val d = selected.element
        // Scrolling to the selected index resets the tab bar to 0 and leaves currentChildMenu
        // unchanged.
        if (index != d) {
            val swipeRefresh = a.busMenuScroll

            swipeRefresh.selectedIndex = index
            HorizontalTabBar.refreshTabs(a.busMenuScroll)

                // Holds the bus menu index, not the header index: with busMenuIndices [0, 2, 5],
                // index 2 gives 5.
                a.currentChildMenu = a.menuOrder[index]

        } else if (index == d) {
                a.busMenuScroll.selectedIndex = 0

            HorizontalTabBar.refreshTabs(a.busMenuScroll)
        }
        // Runs in both branches, after the tab bar is updated.
        a.activity.refreshMenu()
        a.activity.setMenuRefreshed(true)
    }
}
