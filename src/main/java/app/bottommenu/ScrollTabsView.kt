package app.bottommenu

import app.ui4.HorizontalTabBar

/** A page of tabs over a content area; refresh shows the content of [selectedIndex]. */
class ScrollTabsView(private val onRefresh: (Int) -> Unit) {
    var selectedIndex = 0
    var tabScroller: HorizontalTabBar? = null

    fun refresh() = onRefresh(selectedIndex)
}
