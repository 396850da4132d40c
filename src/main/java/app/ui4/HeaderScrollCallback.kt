package app.ui4

/**
 * Told when a tab of a HorizontalTabBar is picked. Implementers override the form they use;
 * onTabSelected hands the index on to the other two.
 */
interface HeaderScrollCallback {
    fun onTabSelected(position: Int) {
        onHeaderScroll(position)
        onScrollIndexChanged(position)
    }
    fun onHeaderScroll(index: Int) {}
    fun onScrollIndexChanged(index: Int) {}
}
