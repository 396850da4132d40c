/*
 * Handles taps on the live-traffic empty-state button. Each tap selects the given position on the
 * activity's tab controller and sets the horizontal tab bar's selected index from the mode: 0
 * gives 1, 1 gives 3, and any other value gives 4. It then redraws the tab bar.
 */
package app.tordato

import android.view.View

import app.ui4.HorizontalTabBar

class LiveTrafficClickListener(
    private val owner: LiveTrafficView,
    private val position: Int,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val m = owner.activity
        when (mode) {
            0 -> {
                m.getTabController().selectTab(position)
                m.getTabController().getTabBar().selectedIndex = 1
                // The redraw comes after the index is set, so the bar shows the new selection.
                HorizontalTabBar.refreshTabs(m.getTabController().getTabBar())
            }
            1 -> {
                m.getTabController().selectTab(position)
                m.getTabController().getTabBar().selectedIndex = 3
                HorizontalTabBar.refreshTabs(m.getTabController().getTabBar())
            }
            else -> {
                m.getTabController().selectTab(position)
                m.getTabController().getTabBar().selectedIndex = 4
                HorizontalTabBar.refreshTabs(m.getTabController().getTabBar())
            }
        }
    }
}
