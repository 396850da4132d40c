package com.galbefen

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The home search box opens the quick search; a keyword lists the places keywordsearch finds; one tapped opens its popup. */
@RunWith(RobolectricTestRunner::class)
class PlaceSearchTest : AppTest() {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
    }

    private fun waitFor(done: () -> Boolean) = waitFor(15000, 50, done)

    @Test
    fun homeSearchBoxFindsAPlaceAndOpensItsPopup() {
        val box = main.homeView.homeSearch.mainLayout.homeSearchGo
        assertTrue(box.isShown)
        assertEquals(main.getString(R.string.new_home_go_search), box.hint.toString())
        tapOnScreen(box)
        val search = main.getQuickSearchDialog()
        assertTrue(search.dialog.isShowing)

        search.poiDialogSearchField.setText("Harbour")
        val list = search.quickSearchKeywordSearchRecycleView
        waitFor { search.keywordResults.isNotEmpty() }
        assertTrue(search.keywordResults.all { it.label.contains("Harbour", true) || it.remark.contains("Harbour", true) })
        // "Show more" lists them in a sheet whose cancel button has its word and closes it.
        val scroll = search.dialog.findViewById<View>(R.id.new_quick_search_scroll_view)!!
        dragTo(scroll, search.quickSearchKeywordSearchShowMore)
        val more = ShadowDialog.getLatestDialog()
        val cancel = more.findViewById<View>(R.id.new_quick_search_item_cancel_button)
        assertEquals(listOf(main.getString(R.string.general_cancel)), views(cancel).mapNotNull { (it as? TextView)?.text?.toString() })
        tapOnScreen(cancel)
        assertTrue(!more.isShowing && search.dialog.isShowing)
        val picked = search.keywordResults[0]
        // The first row as the sheet lays it out in its list, then tapped.
        waitFor { list.isShown && list.childCount > 0 }
        val row = list.getChildAt(0)
        assertEquals(picked.label, row.findViewById<TextView>(R.id.quick_search_keyword_item_name_label).text.toString())

        dragTo(scroll, row)
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup !== search.dialog && popup.isShowing)
        val name = popup.findViewById<TextView>(R.id.map_long_press_content_info_location_label)
        waitFor { name.text.isNotEmpty() }
        assertTrue(name.text.toString(), name.text.contains(picked.label))
        // Its actions show inside the window.
        val grid = popup.findViewById<android.view.ViewGroup>(R.id.map_long_press_menu_grid_view)
        assertTrue(grid.childCount > 0 && (0 until grid.childCount).all { inWindow(grid.getChildAt(it)) })
        // "Map location": the popup and the quick search closed, the place on the home map at the zoom set there, the map keeping the page's rest.
        tapOnScreen(views(grid).first { it is TextView && it.text.toString() == main.getString(R.string.general_map_location) })
        assertTrue(!popup.isShowing && !search.dialog.isShowing)
        assertEquals(18, MainActivity.mapZoom)
        val map = main.homeView.map.mapView
        assertTrue(map.isShown && map.height > main.window.decorView.height / 3)
        assertTrue(longPressMiddle(map).isShowing)
    }

    /** A keyword typed and cleared: the blank keyword searches no stops (the search takes a keyword), and the sheet shows its history instead of the results; a stop's name then lists the stop. */
    @Test
    fun blankKeywordListsNoStops() {
        waitFor { Main.transportDatabase != null }
        tapOnScreen(main.homeView.homeSearch.mainLayout.homeSearchGo)
        val search = main.getQuickSearchDialog()
        search.poiDialogSearchField.setText("Qzx")
        assertTrue(search.quickSearchKeywordView.isShown && !search.quickSearchHistoryView.isShown)
        search.poiDialogSearchField.setText("")
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertTrue(search.busSearchResults.isEmpty())
        // The sheet shows its history again, not the last keyword's results.
        assertTrue(!search.quickSearchKeywordView.isShown && search.quickSearchHistoryView.isShown)
        // A keyword naming a stop after one naming none: the stops' section shows again, with the stop.
        search.poiDialogSearchField.setText("Star")
        val stops = search.quickSearchBusSearchRecycleView
        waitFor { search.busSearchResults.isNotEmpty() && stops.childCount > 0 }
        assertTrue(search.quickSearchBusSearchView.isShown && stops.isShown)
        assertTrue(stops.getChildAt(0).findViewById<TextView>(R.id.quick_search_keyword_item_name_label)?.text?.contains("Star Ferry") ?: false)
    }

    /** A route number lists the bus route (a card a direction) from the offline database; its card opens the route's stops, each of them, the reverse and the route page buttons reached by a drag. */
    @Test
    fun routeNumberListsTheRouteAndOpensIt() {
        Main.languageCode = "EN"
        waitFor { Main.transportDatabase != null }
        tapOnScreen(main.homeView.homeSearch.mainLayout.homeSearchGo)
        val search = main.getQuickSearchDialog()
        search.poiDialogSearchField.setText("104")
        val list = search.quickSearchRouteRecycleView
        waitFor { list.isShown && list.childCount > 0 }
        assertEquals(1, list.childCount)
        val row = views(list.getChildAt(0))
        assertTrue(row.any { it is TextView && it.text.toString() == "104" })
        // A card a direction: the first from the route's start, the second back to it.
        val from = row.filter { it.id == R.id.quick_search_ori_label }.map { (it as TextView).text.toString() }
        val to = row.filter { it.id == R.id.quick_search_dest_label }.map { (it as TextView).text.toString() }
        assertEquals(listOf(from[0], to[0]), listOf(to[1], from[1]))
        // The first card, tapped: the sheet closes on the route's stops from its first.
        tapOnScreen(row.first { it.id == R.id.quick_search_ori_label }.parent.parent.parent as View)
        assertTrue(!search.dialog.isShowing)
        val stops = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.route_detail_recycler_view)
        waitFor { stops.isShown && stops.childCount > 0 }
        assertTrue(views(stops.getChildAt(0)).any { it is TextView && it.text.toString() == "1. " + from[0] })
        // Its last stop, under the rows that fit, reached by a drag of the list and tapped.
        lastStopTapped(main, stops, "7. " + to[0])
        // The reverse button under the stops, reached by a drag of the panel: the way back, whose last stop a drag of its list reaches too.
        dragInto(stops.parent.parent as View) { main.findViewById(R.id.route_detail_reverse_view) }
        val back = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.route_detail_recycler_view)
        waitFor { back.childCount > 0 && back.adapter?.itemCount == 7 && label(back.getChildAt(0)) == "1. " + to[0] }
        lastStopTapped(main, back, "7. " + from[0])
        // The route page button, last of the panel, reached and tapped: it opens the route's page.
        dragInto(back.parent.parent as View) { main.findViewById(R.id.route_detail_view1) }
        assertEquals(android.content.Intent.ACTION_VIEW, org.robolectric.Shadows.shadowOf(main).nextStartedActivity?.action)
    }

    /** A stop row's "n. name" label. */
    private fun label(row: View) = views(row).filterIsInstance<TextView>().map { it.text.toString() }.firstOrNull { Regex("\\d+\\. .*").matches(it) }

    /**
     * The route detail's last stop reached by a drag of its list and tapped: it is selected; the panel the
     * tap lowers keeps the list's other rows, and a drag of the panel brings the tapped row back.
     */
    private fun lastStopTapped(main: MainActivity, stops: androidx.recyclerview.widget.RecyclerView, name: String) {
        val last = stops.adapter!!.itemCount - 1
        dragInto(stops) { stops.findViewHolderForAdapterPosition(last)?.itemView }
        assertTrue(main.routeDetailView.routeListData[last].selected)
        dragInto(stops.parent.parent as View, tap = false) { stops.findViewHolderForAdapterPosition(last)?.itemView }
        assertEquals(name, label(stops.findViewHolderForAdapterPosition(last)!!.itemView))
        assertTrue(stops.childCount > 1)
    }
}
