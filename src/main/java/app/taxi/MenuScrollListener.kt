package app.taxi

import app.ui4.HeaderScrollCallback
import app.ui4.HorizontalTabBar

/** Main menu tab scroll listener handler
 *
 * Class: MenuScrollListener
 *
 * Role:
 * - Handles menu tab selection behavior for the main, KL and
 *   SZ menu scroll views.
 *
 * Responsibilities:
 * - Updates selected index when a menu tab is clicked.
 * - Triggers menu selection callback.
 * - Refreshes tab UI to reflect selected state.
 *
 * Flow:
 * - Invoke selection callback
 * - Track selected index
 * - Refresh tab bar UI
 */

class MenuScrollListener(
    private val taxiView: TaxiView,
    private val scrollType: Int
) : HeaderScrollCallback {

    override fun onTabSelected(position: Int) {

        // 0 is the main menu, 1 the KL menu, and any other value the SZ menu.
        when (scrollType) {

            0 -> {
                app.text.SharedHelpers.logInt(position, "MenuScroll Index >>> ")
                // The selection callback runs before selectedIndex is updated, so the tab bar
                // still holds the previous index while it runs. refreshTabs comes last so the
                // redraw shows the new tab.
                taxiView.onMenuSelected(position)
                taxiView.menuScroll.apply {
                    selectedIndex = position
                    HorizontalTabBar.refreshTabs(this)
                }
            }

            1 -> {
                app.text.SharedHelpers.logInt(position, "klMenuScroll Index >>> ")
                // Same order: select the district first, then update and refresh its own tab bar.
                taxiView.selectKlDistrict(position)
                taxiView.klMenuScroll.apply {
                    selectedIndex = position
                    HorizontalTabBar.refreshTabs(this)
                }
            }

            else -> {
                app.text.SharedHelpers.logInt(position, "szMenuScroll Index >>> ")
                taxiView.selectSzDistrict(position)
                taxiView.szMenuScroll.apply {
                    selectedIndex = position
                    HorizontalTabBar.refreshTabs(this)
                }
            }

        }
    }

}
