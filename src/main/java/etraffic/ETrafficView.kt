package etraffic

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui4.HorizontalTabBar

/**
 * The traffic page with its tabs: my traffic, news, events and roadworks. showList shows the list
 * of the tab picked (listType 1 events, 0 roadworks, -1 as the tab says) and hides the others.
 */
class ETrafficView(val mainLayout: Lists, private val tabBar: HorizontalTabBar) {

    class Lists(val newsList: RecyclerView, val eventList: RecyclerView, val roadworksList: RecyclerView)

    /** The look of the tab bar ("BUTTON" rounded tabs). */
    var tabStyle = "BUTTON"
    var shownIndex = 0
        private set

    fun tabScroller(): HorizontalTabBar = tabBar

    fun showList(index: Int, listType: Int) {
        shownIndex = index
        mainLayout.newsList.visibility = if (index == 1) View.VISIBLE else View.GONE
        mainLayout.eventList.visibility = if (index == 2 || listType == 1) View.VISIBLE else View.GONE
        mainLayout.roadworksList.visibility = if (index == 3 || listType == 0) View.VISIBLE else View.GONE
    }
}
