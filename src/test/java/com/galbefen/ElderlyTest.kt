package com.galbefen

import android.content.Intent
import android.os.Looper
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import com.google.firebase.FirebaseApp

/** The legacy elderly mode: another app hands a route to the mode picker, which opens the elderly pages and searches it. */
@RunWith(RobolectricTestRunner::class)
class ElderlyTest : AppTest() {
    /** What another app sends: the route and a password made from the call time (valid 15 s). */
    private fun handOff(calledTime: Long, password: String) =
        Intent(RuntimeEnvironment.getApplication(), ModeSelectActivity::class.java)
            .putExtra("oName", "Star Ferry").putExtra("oLat", 22.2938).putExtra("oLon", 114.1686)
            .putExtra("dName", "Mody Road").putExtra("dLat", 22.2985).putExtra("dLon", 114.1755)
            .putExtra("lang", "EN").putExtra("calledTime", calledTime).putExtra("password", password)

    /** The row a list shows at this position, once the screen is laid out. */
    private fun row(list: ListView, position: Int): android.view.View {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        return list.getChildAt(position - list.firstVisiblePosition)!!
    }

    /**
     * A finger's tap on the row a list shows at this position, after a drag of [page] (the list's scroll) until it lies in
     * the window; the list takes a quick tap as a click once the row's pressed state has shown.
     */
    private fun tapRow(list: ListView, position: Int, page: android.view.View = list) {
        dragTo(page, row(list, position))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
    }

    /** A finger's drag of [scroll] down by most of its height, in steps, bringing back what lies above. */
    private fun dragDown(scroll: android.view.View) {
        val at = IntArray(2).also { scroll.getLocationInWindow(it) }
        val (x, from, to) = Triple(at[0] + scroll.width / 2f, at[1] + scroll.height / 8f, at[1] + scroll.height * 7 / 8f)
        val t = android.os.SystemClock.uptimeMillis()
        val event = { time: Long, action: Int, y: Float -> scroll.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + time, action, x, y, 0)) }
        event(0, android.view.MotionEvent.ACTION_DOWN, from)
        for (step in 1..4) event(step * 100L, android.view.MotionEvent.ACTION_MOVE, from + (to - from) * step / 4)
        event(500, android.view.MotionEvent.ACTION_UP, to)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
    }

    /** The journeys' list and the scroll it lies in. */
    private fun journeys(elderly: com.galbefen.elderly.MainActivity) =
        elderly.routeSearchResultView.view.let { it.findViewById<ListView>(R.id.e_routesearch_result_listview) to it.findViewById<android.view.View>(R.id.e_routesearch_result_scrollview) }

    private fun elderlyChosen() {
        Common.setSharedPreferencesStr(RuntimeEnvironment.getApplication(), "currentMode", "elderly")
    }

    @Test
    fun routeFromAnotherAppOpensTheElderlyPagesWithIt() {
        elderlyChosen()
        val now = System.currentTimeMillis()
        val picker = Robolectric.buildActivity(ModeSelectActivity::class.java, handOff(now, MD5.toMD5("${now}URL_SALT_PLACEHOLDER"))).setup().get()
        val next = shadowOf(picker).nextStartedActivity
        assertEquals(com.galbefen.elderly.MainActivity::class.java.name, next.component!!.className)
        assertEquals("Mody Road", next.getStringExtra("dName"))
        assertEquals(114.1686, next.getDoubleExtra("oLon", 0.0), 1e-9)

        // A wrong password: the elderly pages open without the route.
        elderlyChosen()
        val refused = Robolectric.buildActivity(ModeSelectActivity::class.java, handOff(now, "0")).setup().get()
        assertNull(shadowOf(refused).nextStartedActivity.getStringExtra("oName"))
    }

    @Test
    fun handedRouteIsSearchedAndItsJourneysListed() {
        val now = System.currentTimeMillis()
        val intent = Intent(RuntimeEnvironment.getApplication(), com.galbefen.elderly.MainActivity::class.java)
            .putExtras(handOff(now, "").extras!!)
        val elderly = Robolectric.buildActivity(com.galbefen.elderly.MainActivity::class.java, intent).setup().get()
        var tries = 0
        while (elderly.routeSearchResultView?.routeSearchResultsShown == null && tries++ < 100) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        }
        val results = elderly.routeSearchResultView.routeSearchResultsShown
        assertSame(elderly.routeSearchResultView.view, elderly.currentView)
        // From Star Ferry to Mody Road the data's minibus 6 runs straight there.
        assertTrue(results.any { it.legCount == 1 && it.routeSearchResultItems[0].getROUTE_NM() == "6" })
        val list = elderly.routeSearchResultView.view.findViewById<ListView>(R.id.e_routesearch_result_listview)
        // One row per journey, and the useful tips row at the end.
        assertEquals(results.size + 1, list.adapter.count)
        assertEquals(elderly.getString(R.string.talkback_fare), elderly.routeSearchResultView.view.findViewById<android.widget.TextView>(R.id.e_routesearch_result_sort_fee_btn).text.toString())

        // Tapping the journey shows its detail, the stops of its leg from getDetailMulti5.php.
        val minibus = results.indexOfFirst { it.legCount == 1 && it.routeSearchResultItems[0].getROUTE_NM() == "6" }
        // A minibus row hides its ETA block (the tram's), button and all.
        assertEquals(android.view.View.GONE, (row(list, minibus).findViewById<android.view.View>(R.id.e_routesearch_result_item_eta_btn).parent as android.view.View).visibility)
        tapRow(list, minibus, journeys(elderly).second)
        tries = 0
        while (elderly.currentView !== elderly.routeDetailView?.view && tries++ < 100) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        }
        assertSame(elderly.routeDetailView.view, elderly.currentView)
        val origin = elderly.routeDetailView.view.findViewById<android.widget.TextView>(R.id.e_routedetail_o_tv)
        assertEquals(elderly.getString(R.string.route_search_origin), origin.text.toString())
        assertTrue(inWindow(origin))
        // The journey has no cameras (getDetailMulti5.php lists none): its CCTV button is hidden with its container.
        assertEquals(android.view.View.GONE, (elderly.routeDetailView.view.findViewById<android.view.View>(R.id.e_routedetail_cctv_btn).parent as android.view.View).visibility)
        val stops = elderly.routeSearchResultSelectedStops[0]
        // A minibus stop has no tram ETA: its ETA button is hidden with its container.
        val busStops = elderly.routeDetailView.view.findViewById<ListView>(R.id.e_routedetail_p2p_item_scrollView)
        assertEquals(android.view.View.GONE, (row(busStops, 0).findViewById<android.view.View>(R.id.e_routedetail_stop_item_stop_eta_btn).parent as android.view.View).visibility)
        // Its map button opens the stop on the full map, without the place picker's Confirm.
        dragTo(elderly.routeDetailView.view.findViewById(R.id.e_routedetail_main_scrollview), row(busStops, 0).findViewById(R.id.e_routedetail_stop_item_stop_map_btn))
        assertSame(elderly.fullMapView.view, elderly.currentView)
        assertEquals(android.view.View.GONE, (elderly.fullMapView.btnConfirmBtn.parent as android.view.View).visibility)
        // The legend stays hidden with its backdrop until the legend button is tapped.
        val legend = elderly.fullMapView.view.findViewById<android.view.View>(R.id.e_full_mapview_legend)
        assertTrue(!legend.isShown)
        tapOnScreen(elderly.mapViewLegendBtn)
        assertTrue(inWindow(legend))
        assertTrue(stops.size >= 2 && stops.all { it.name.isNotEmpty() })

        // The ferry to Central Pier 7 (route type "4", the tram of these pages) shows the next departures of eta_tram.php, on the detail and on its first stop's ETA page.
        val ferry = Robolectric.buildActivity(com.galbefen.elderly.MainActivity::class.java,
            Intent(intent).putExtra("dName", "Central Pier 7").putExtra("dLat", 22.2869).putExtra("dLon", 114.1617)).setup().get()
        waitFor(15000, 200) { ferry.routeSearchResultView?.routeSearchResultsShown != null }
        val pierList = ferry.routeSearchResultView.view.findViewById<ListView>(R.id.e_routesearch_result_listview)
        val sf = ferry.routeSearchResultView.routeSearchResultsShown.indexOfFirst { it.routeSearchResultItems[0].getROUTE_TYPE() == "4" }
        tapRow(pierList, sf, journeys(ferry).second)
        val eta = { ferry.routeDetailView?.view?.findViewWithTag<android.widget.TextView>("stopetarow_0_0")?.text.toString() }
        waitFor { eta().startsWith(ferry.getString(R.string.eta_tram_next_tram)) }
        assertTrue(ferry.routeDetailView.view.findViewWithTag<android.widget.TextView>("stopetarow_0_0").isShown)
        assertTrue(eta(), eta().endsWith(ferry.getString(R.string.general_min_dot)))
        val stopList = ferry.routeDetailView.view.findViewById<ListView>(R.id.e_routedetail_p2p_item_scrollView)
        dragTo(ferry.routeDetailView.view.findViewById(R.id.e_routedetail_main_scrollview), row(stopList, 0).findViewById(R.id.e_routedetail_stop_item_stop_eta_btn))
        waitFor { ferry.etaTramDetailView?.etaTramDetail_listView?.adapter != null }
        assertSame(ferry.etaTramDetailView.view, ferry.currentView)
        assertEquals(3, ferry.etaTramDetailView.etaTramDetail_listView.adapter.count)
    }

    /** A journey by MTR opens its detail, which lists its stations with their exit and their line's name. */
    @Test
    fun mtrJourneyListsItsStationsWithTheLine() {
        val intent = Intent(RuntimeEnvironment.getApplication(), com.galbefen.elderly.MainActivity::class.java)
            .putExtras(handOff(System.currentTimeMillis(), "").extras!!).putExtra("oName", "Canton Road").putExtra("oLat", 22.2966).putExtra("oLon", 114.17)
            .putExtra("dName", "Jordan Road").putExtra("dLat", 22.305).putExtra("dLon", 114.171)
        val elderly = Robolectric.buildActivity(com.galbefen.elderly.MainActivity::class.java, intent).setup().get()
        waitFor(15000, 200) { elderly.routeSearchResultView?.routeSearchResultsShown != null }
        val (list, page) = journeys(elderly)
        val mtr = elderly.routeSearchResultView.routeSearchResultsShown.indexOfFirst { it.routeSearchResultItems.any { leg -> leg.getROUTE_TYPE() == "3" } }
        tapRow(list, mtr, page)
        waitFor(15000, 200) { elderly.currentView === elderly.routeDetailView?.view }
        val stations = elderly.routeDetailView.view.findViewById<ListView>(R.id.e_routedetail_p2p_item_scrollView)
        val texts = (0 until stations.childCount).flatMap { views(stations.getChildAt(it)) }.mapNotNull { (it as? android.widget.TextView)?.takeIf { t -> t.isShown }?.text?.toString() }
        assertTrue(texts.toString(), texts.any { it.contains(Regex("\\((Tsuen Wan Line|荃灣綫|荃湾线)\\)")) })
        // Its first station reads as the station, then the exit label before the exit.
        assertTrue(texts.toString(), texts.any { it.startsWith("Tsim Sha Tsui - ${elderly.getString(R.string.general_mtr_exit)} A1") })
    }

    /** The picker's elderly button opens the elderly main menu; each of its five buttons opens its page. */
    @Test
    fun elderlyButtonOpensTheMenuAndEachButtonItsPage() {
        Common.setSharedPreferencesStr(RuntimeEnvironment.getApplication(), "currentMode", "")
        val picker = Robolectric.buildActivity(ModeSelectActivity::class.java).setup().get()
        assertEquals(picker.getString(R.string.home_select_mode_elderly), picker.findViewById<android.widget.TextView>(R.id.mode_select_elderly_tv).text.toString())
        tapOnScreen(picker.findViewById(R.id.mode_select_elderly_btn))
        val next = shadowOf(picker).nextStartedActivity
        assertEquals(com.galbefen.elderly.MainActivity::class.java.name, next.component!!.className)
        val elderly = Robolectric.buildActivity(com.galbefen.elderly.MainActivity::class.java, next).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        var menu = elderly.currentView
        // Nothing is being read: the bar that stops the reading is not shown.
        assertTrue(!elderly.mainContainerStopContainer.isShown)
        val pages = linkedMapOf<Int, () -> android.view.View?>(
            R.id.e_main_routesearch_btn to { elderly.routeSearchView?.view },
            R.id.e_main_routeinfo_btn to { elderly.publicTransportView?.view },
            R.id.e_main_news_btn to { elderly.oblaLioView?.view },
            R.id.e_main_bookmark_btn to { elderly.bookmarkMainView?.view },
            R.id.e_main_setting_btn to { elderly.settingView?.view })
        for ((button, page) in pages) {
            tapOnScreen(menu.findViewById(button))
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            assertSame(page(), elderly.currentView)
            // The phone's back key: the menu again (made anew).
            backKey(elderly)
            menu = elderly.currentView
            assertSame(elderly.mainMenuView.view, menu)
        }
        assertEquals(elderly.getString(R.string.e_main_news), menu.findViewById<android.widget.TextView>(R.id.e_main_news_btn_tv).text.toString())
        // The pages' labels and buttons carry their words.
        assertEquals(elderly.getString(R.string.transport_info_ferry), elderly.publicTransportView.view.findViewById<android.widget.TextView>(R.id.e_pt_ferry_tv).text.toString())
        assertEquals(elderly.getString(R.string.bookmark_loc), elderly.bookmarkMainView.view.findViewById<android.widget.TextView>(R.id.e_bookmark_main_loc_btn).text.toString())
        assertEquals(elderly.getString(R.string.search), elderly.routeSearchView.view.findViewById<android.widget.TextView>(R.id.e_routesearch_search_tv).text.toString())
        assertEquals(elderly.getString(R.string.setting_font_large), elderly.settingView.view.findViewById<android.widget.TextView>(R.id.e_setting_fontsize_l_btn).text.toString())
        assertEquals(elderly.getString(R.string.mode_main_setting), elderly.settingView.view.findViewById<android.widget.TextView>(R.id.e_header_title_tv).text.toString())
        // The route search's place categories row opens the category page with its region buttons.
        tapOnScreen(menu.findViewById(R.id.e_main_routesearch_btn))
        val searchRows = elderly.routeSearchView.view.findViewById<ListView>(R.id.e_routesearch_search_listview)
        tapRow(searchRows, 1)
        assertEquals(elderly.getString(R.string.district_all), elderly.routesearchCategoryView.view.findViewById<android.widget.TextView>(R.id.e_routesearch_category_all_btn).text.toString())
        // Its levels (getCategory.php) lead down, the group of categories, then Parks, to a park, which is set as the origin.
        val category = elderly.routesearchCategoryView
        val levels = category.view.findViewById<ListView>(R.id.e_routesearch_category_listview)
        for ((depth, at) in listOf(1 to 0, 2 to 2)) {
            waitFor { category.backStack.size == depth }
            tapRow(levels, at)
        }
        waitFor { category.backStack.size == 3 }
        assertEquals("Kowloon Park", levels.adapter.getItem(0))
        tapRow(levels, 0)
        val place = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // The place's dialog shows only the two buttons it sets visible.
        assertEquals(2, views(place.window!!.decorView).count { it is android.widget.Button && it.isShown })
        tapOnScreen(place.findViewById(R.id.e_custom_dialog_btn_1))
        assertEquals("Kowloon Park", elderly.routeSearchView.view.findViewById<android.widget.EditText>(R.id.e_routesearch_o_keyword).text.toString())
        // Back to the menu: its route information, whose taxi page lists the cross-harbour stands (getTaxi.php); one tapped opens on the map.
        backKey(elderly)
        tapOnScreen(elderly.mainMenuView.view.findViewById(R.id.e_main_routeinfo_btn))
        val transport = elderly.publicTransportView.view.findViewById<android.view.View>(R.id.e_pt_main_scrollview)
        dragTo(transport, elderly.publicTransportView.view.findViewById(R.id.e_pt_taxi_btn))
        tapOnScreen(elderly.ptTaxiView.view.findViewById(R.id.e_pt_taxi_station_btn))
        waitFor { elderly.currentView === elderly.simpleListView?.view }
        val stands = views(elderly.simpleListView.view).filterIsInstance<ListView>().first()
        assertEquals(1, stands.adapter.count)
        tapRow(stands, 0)
        assertSame(elderly.fullMapView.view, elderly.currentView)
        // The legend stays hidden with its backdrop until the legend button is tapped.
        assertEquals(android.view.View.GONE, (elderly.fullMapView.view.findViewById<android.view.View>(R.id.e_full_mapview_legend).parent as android.view.View).visibility)
        // Back, and the stand's map opened again: the map lays out as the clock runs on, and stays.
        waitFor(1000, 100) { false }
        backKey(elderly)
        tapOnScreen(elderly.ptTaxiView.view.findViewById(R.id.e_pt_taxi_station_btn))
        waitFor { elderly.currentView === elderly.simpleListView.view }
        tapRow(views(elderly.simpleListView.view).filterIsInstance<ListView>().first(), 0)
        waitFor(1000, 100) { false }
        assertSame(elderly.fullMapView.view, elderly.currentView)
        // Back twice, to the route information: a bus found by its number opens its route information page.
        backKey(elderly)
        backKey(elderly)
        assertSame(elderly.publicTransportView.view, elderly.currentView)
        // The page is as it was left, its tiles dragged up: a finger drags them down to the bus.
        repeat(3) { dragDown(transport) }
        tapOnScreen(elderly.publicTransportView.view.findViewById(R.id.e_pt_bus_btn))
        elderly.ptBusView.view.findViewById<android.widget.EditText>(R.id.e_pt_bus_search_keyword_et).setText("104")
        tapOnScreen(elderly.ptBusView.view.findViewById(R.id.e_pt_bus_search_btn))
        waitFor { elderly.ptRoutelistView.mainListView.adapter.count > 0 }
        tapRow(elderly.ptRoutelistView.mainListView, 0)
        waitFor { elderly.currentView === elderly.routeDetailInfoView?.view }
        assertEquals(elderly.getString(R.string.route_detail_headway), elderly.routeDetailInfoView.view.findViewById<android.widget.TextView>(R.id.e_routedetail_info_routeinfo_headway_tv).text.toString())
        // Its "back to stops" toggle is hidden with its container while the stops are on show.
        assertEquals(android.view.View.GONE, (elderly.routeDetailInfoView.view.findViewById<android.view.View>(R.id.e_routedetail_info_routeinfo_textual_btn).parent as android.view.View).visibility)
    }
}
