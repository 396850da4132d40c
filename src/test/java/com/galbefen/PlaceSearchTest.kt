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
        // "Map location": the popup closed, the place on the home map at the zoom set there, the map keeping the page's rest.
        tapOnScreen(views(grid).first { it is TextView && it.text.toString() == main.getString(R.string.general_map_location) })
        assertTrue(!popup.isShowing)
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

    /** A route number lists the bus route (a card a direction) from the offline database; its card opens the route's stops. */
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
    }
}
