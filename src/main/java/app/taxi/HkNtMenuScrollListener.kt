package app.taxi

import app.ui4.HeaderScrollCallback
import app.ui4.HorizontalTabBar

/** HK/NT menu tab scroll listener handler
 *
 * Class: HkNtMenuScrollListener
 *
 * Role:
 * - Handles menu selection and district tab switching
 *   for the HK and NT sections.
 *
 * Responsibilities:
 * - Invokes district selection logic by view type.
 * - Updates selected tab state.
 * - Refreshes tab bar UI.
 *
 * Flow:
 * - Receives selected position.
 * - Delegates district selection action.
 * - Updates active tab.
 * - Refreshes tab UI.
 */

class HkNtMenuScrollListener(
    private val taxiView: TaxiView,
    private val scrollType: Int
) : HeaderScrollCallback {

    override fun onTabSelected(position: Int) {

        // 0 handles the HK tabs; any other value handles the NT tabs.
        when (scrollType) {

            0 -> {
                app.text.SharedHelpers.logInt(position, "hkMenuScroll Index >>> ")
                // The district is selected before selectedIndex changes. refreshTabs runs last so
                // the redraw reflects the new index.
                taxiView.selectHkDistrict(position)
                taxiView.hkMenuScroll.apply {
                    selectedIndex = position
                    HorizontalTabBar.refreshTabs(this)
                }
            }

            else -> {
                app.text.SharedHelpers.logInt(position, "ntMenuScroll Index >>> ")
                taxiView.selectNtDistrict(position)
                taxiView.ntMenuScroll.apply {
                    selectedIndex = position
                    HorizontalTabBar.refreshTabs(this)
                }
            }

        }
    }

}
