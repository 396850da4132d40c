package com.galbefen

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.UiHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.util.concurrent.TimeUnit

/**
 * The TRANSPORT page's route information tab: routes by mode from the offline database, a
 * route's stops with their ETA, taxi stands.
 */
@RunWith(RobolectricTestRunner::class)
class TransportInfoTest : AppTest() {
    override val inServiceHours = true
    private fun waitFor(done: () -> Boolean) = waitFor(20000, 50, done)

    private fun served(api: String) = StubServer.shared().served().count { it.startsWith("EMAPI $api ") }

    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else if (v is TextView && v.visibility == View.VISIBLE) listOf(v.text.toString()) else emptyList()

    /** The app started with the database getFile serves in place, on the TRANSPORT page's route information tab. */
    private fun openRouteInfo(): MainActivity {
        Main.languageCode = "EN"
        val main = startWithTransportDatabase()
        tapOnScreen(main.findViewById(R.id.bottomMenu3))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        tapOnScreen(main.findViewById(R.id.nearby_search_buttonB))
        ShadowLooper.idleMainLooper()
        return main
    }

    /** The transport page's panel, which scrolls (its tab buttons' scroll view). */
    private fun panel(main: MainActivity) = main.findViewById<View>(R.id.nearby_search_button_view).parent.parent as View

    /** The route detail page's panel, which scrolls (its stop list's scroll view). */
    private fun detail(stops: RecyclerView) = stops.parent.parent as View

    /** The rows a list shows. */
    private fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    /** The innermost clickable view under root that shows this text. */
    private fun tappable(root: View, text: String): View? =
        (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { tappable(g.getChildAt(it), text) } }
            ?: root.takeIf { it.hasOnClickListeners() && texts(it).contains(text) }

    /** The clickable view under root that screen readers name by description. */
    private fun described(root: View, description: String): View? =
        if (root.contentDescription?.toString() == description && root.hasOnClickListeners()) root
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { described(g.getChildAt(it), description) } }

    /**
     * On the route information tab's bus panel the user taps the search field and
     * a route number key; the routes of the offline database starting with it are listed; a row
     * opens the route's stops; a tapped stop gets its next arrivals from getEta (the stub's
     * timetable), and the header's bookmark button keeps the route.
     */
    /** On the bus panel the user types 1 and taps route 1 (KMB, from the Star Ferry; 104 (CTB) starts with 1 too): its stops. */
    private fun openRoute1(main: MainActivity): RecyclerView {
        dragInto(panel(main)) { main.transportInfoView.busSearchPanel.searchFieldViewBinding.searchFieldValue }
        // A greyed key (a digit no route starts with) changes nothing: the keyboard and the panel stay where they were.
        val keys = main.transportInfoView.busSearchPanel.keyboard.mainLayout.minLens as View
        fun places() = listOf(keys, panel(main)).flatMap { v -> IntArray(2).also { v.getLocationInWindow(it) }.toList() + v.height }
        val before = places()
        tapOnScreen(views(keys).first { it is TextView && it.hasOnClickListeners() && !it.isClickable })
        assertEquals(before, places())
        // The key that shows 1 (the keyboard's digit keys had no digit).
        tapOnScreen(tappable(keys, "1")!!)
        val list = main.findViewById<RecyclerView>(R.id.transport_info_bus_recycler_view)
        waitFor { list.childCount > 0 }
        dragInto(panel(main)) { rows(list).first { row -> texts(row).any { it.startsWith("Star Ferry Bus Terminus") } } }
        val stops = main.findViewById<RecyclerView>(R.id.route_detail_recycler_view)
        waitFor { stops.childCount > 0 }
        return stops
    }

    @Test
    fun aBusRouteOpensItsStopsWithTheirEta() {
        val main = openRouteInfo()
        val stops = openRoute1(main)
        assertEquals(listOf("1. Star Ferry Bus Terminus", "2. Canton Road"), rows(stops).take(2).map { texts(it).first { t -> t.matches(Regex("\\d+\\. .*")) } })
        // The stop's remark (getPtStopExtraRemark) shows in its row.
        val remark = "Board at the stop outside the Ocean Terminal entrance."
        waitFor { texts(rows(stops)[1]).contains(remark) }
        assertTrue(texts(rows(stops)[1]).contains(remark))

        val etas = served("getEta")
        dragInto(detail(stops)) { stops.findViewHolderForAdapterPosition(1)?.itemView }
        val stop = main.routeDetailView.routeListData[1]
        waitFor { stop.remark.isNotEmpty() }
        assertEquals(etas + 1, served("getEta"))
        // The next three departures that reach Canton Road, 3 minutes after the terminus.
        assertTrue(stop.remark, Regex("(\\d\\d:\\d\\d\\s*,?\\s*){3}").matches(stop.remark))
        assertTrue(stop.selected)

        tapOnScreen(described(main.window.decorView, main.getString(R.string.general_add_bookmark))!!)
        val saved = UiHelper.executeSql("SELECT * FROM e_bookmark_route WHERE routeId = ?", listOf(mapOf('s' to "101")))
        assertEquals(1, saved.size)
    }

    /** After a stop is tapped the page keeps its stop list in view under the map; its cameras button, tapped on the screen, opens the cameras along the route. */
    @Test
    fun aTappedStopKeepsTheListInView() {
        val main = openRouteInfo()
        val stops = openRoute1(main)
        dragInto(detail(stops)) { stops.findViewHolderForAdapterPosition(1)?.itemView }
        ShadowLooper.idleMainLooper()
        assertTrue(main.routeDetailView.mainLayout.expandViewMapView.height > 0 && stops.height > 0 && rows(stops).all { it.isShown && it.height > 0 })
        tapOnScreen(main.findViewById(R.id.route_detail_cctv_view))
        assertTrue(main.currentView === main.routeCctvController.getRouteCctvView())
        val marks = main.routeCctvController.cctvItems.map { (it as app.model2.LocationLink).marker }
        assertTrue(marks.toString(), marks.first() == 'O' && 'I' in marks && marks.last() == 'D')
    }

    /** The route's panel, opened full, dragged down by its header settles on the partial height: the map gets more of the page. */
    @Test
    fun aDragDownOnThePanelGivesTheMapMore() {
        val main = openRouteInfo()
        openRoute1(main)
        val map = main.routeDetailView.mainLayout.expandViewMapView
        val before = map.height
        val at = IntArray(2).also { main.routeDetailView.mainLayout.expandViewLinearHeaderView.getLocationInWindow(it) }
        val x = at[0] + 180f * main.resources.displayMetrics.density
        fun touch(action: Int, dy: Int) = main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, at[1] + 5f + dy, 0))
        touch(MotionEvent.ACTION_DOWN, 0); touch(MotionEvent.ACTION_MOVE, 100); touch(MotionEvent.ACTION_MOVE, 250); touch(MotionEvent.ACTION_UP, 250)
        ShadowLooper.idleMainLooper()
        assertTrue("$before -> ${map.height}", map.height > before)
    }

    /** A second tap on a stop opens its menu, whose "Add bookmark" keeps the stop for the home page. */
    @Test
    fun aStopsMenuBookmarksTheStop() {
        val main = openRouteInfo()
        val stops = openRoute1(main)
        dragInto(detail(stops)) { stops.findViewHolderForAdapterPosition(1)?.itemView }
        // The list the first tap rebinds: the row shows its stop selected before the second tap.
        val selected = main.getString(R.string.talkback_selected)
        waitFor { stops.findViewHolderForAdapterPosition(1)?.itemView?.let { row -> views(row).any { it.isShown && it.contentDescription == selected } } == true }
        dragInto(detail(stops)) { stops.findViewHolderForAdapterPosition(1)?.itemView }
        fun find(v: View): View? = if (v is TextView && v.text == main.getString(R.string.general_add_bookmark)) v.parent as View
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        tapOnScreen(find(ShadowDialog.getLatestDialog().window!!.decorView)!!)
        val saved = UiHelper.executeSql("SELECT * FROM e_bookmark_route_stop WHERE routeId = ? AND stopID = ? AND toHome = 'Y'", listOf(mapOf('s' to "101"), mapOf('s' to "1002")))
        assertEquals(1, saved.size)
    }

    /** A stop row's menu button opens the stop's action sheet, whose "Add bookmark" keeps the stop. */
    @Test
    fun aStopRowsMenuButtonBookmarksTheStop() {
        val main = openRouteInfo()
        val stops = openRoute1(main)
        dragInto(detail(stops)) { stops.findViewHolderForAdapterPosition(1)?.itemView?.findViewById(R.id.route_detail_item_menu_view) }
        val sheet = ShadowDialog.getLatestDialog()
        tapOnScreen(tappable(sheet.window!!.decorView, main.getString(R.string.general_add_bookmark))!!)
        val saved = UiHelper.executeSql("SELECT * FROM e_bookmark_route_stop WHERE routeId = ? AND stopID = ? AND toHome = 'N'", listOf(mapOf('s' to "101"), mapOf('s' to "1002")))
        assertTrue(saved.size == 1 && !sheet.isShowing)
    }

    /** The route's last stop has no departures; its row shows getEta's remark in place of times. */
    @Test
    fun theTerminusShowsItsRemarkInPlaceOfTimes() {
        val main = openRouteInfo()
        val stops = openRoute1(main)
        waitFor { stops.childCount == 5 }
        dragInto(detail(stops)) { stops.findViewHolderForAdapterPosition(4)?.itemView }
        waitFor { main.routeDetailView.routeListData[4].remark.isNotEmpty() }
        // The selected row, dragged into view.
        dragInto(detail(stops), tap = false) { stops.findViewHolderForAdapterPosition(4)?.itemView }
        val row = stops.findViewHolderForAdapterPosition(4)!!.itemView
        assertTrue(texts(row).toString(), texts(row).contains("Terminus") && texts(row).none { it.contains(":") })
    }

    /** Taps the mode tab of the route information page that shows this title. */
    private fun tab(main: MainActivity, title: Int) {
        val bar = main.findViewById<ViewGroup>(R.id.transport_info_content_scroll_view)
        fun find(v: View): View? = if (v is TextView && v.text.toString() == main.getString(title)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        dragInto(panel(main)) { find(bar)!! }
        val v = find(bar)!!; val at = IntArray(2).also { v.getLocationInWindow(it) }
        ShadowLooper.idleMainLooper()
    }

    /** Minibus route 6's page: its info button shows the minibus information; its route page button opens the route's page, which the server answers. */
    @Test
    fun aMinibusRouteShowsItsInfoAndOpensItsPage() {
        val main = openRouteInfo()
        tab(main, R.string.transport_info_gmb)
        dragInto(panel(main)) { main.transportInfoView.gmbSearchPanel.searchFieldViewBinding.searchFieldValue }
        tapOnScreen(tappable(main.transportInfoView.gmbSearchPanel.keyboard.mainLayout.minLens as View, "6")!!)
        val list = main.findViewById<RecyclerView>(R.id.transport_info_gmb_recycler_view)
        waitFor { list.childCount > 0 }
        dragInto(panel(main)) { rows(list).first() }
        val stops = main.findViewById<RecyclerView>(R.id.route_detail_recycler_view)
        waitFor { stops.childCount > 0 }
        dragInto(detail(stops)) { main.findViewById(R.id.route_detail_info_view) }
        val info = ShadowDialog.getLatestDialog()
        assertTrue(info.isShowing)
        assertEquals(main.getString(R.string.route_detail_gmb_info), info.findViewById<TextView>(R.id.general_dialog_message).text.toString())
        tapOnScreen(info.findViewById(R.id.general_dialog_close))
        dragInto(detail(stops)) { main.findViewById(R.id.route_detail_view1) }
        val page = shadowOf(app).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, page.action)
        assertEquals(StubServer.shared().baseUrl() + "web/route/GMB/6?lang=EN", page.dataString)
        assertEquals(200, (java.net.URL(page.dataString).openConnection() as java.net.HttpURLConnection).responseCode)
    }

    /** The MTR tab's information rows open the pages the app's settings name for them (getAppConfig). */
    @Test
    fun theMtrRowsOpenTheirPages() {
        val main = openRouteInfo()
        tab(main, R.string.transport_info_mtr)
        assertEquals(0, main.transportInfoView.currentMenu)
        dragInto(panel(main)) { main.findViewById(R.id.transport_info_mtr_item_view1) }
        assertTrue(shadowOf(main).nextStartedActivity.dataString!!.endsWith("web/mtr?lang=en"))
        dragInto(panel(main)) { main.findViewById(R.id.transport_info_lrt_item_view2) }
        assertTrue(shadowOf(main).nextStartedActivity.dataString!!.endsWith("web/lrt-fare?lang=en"))
    }

    /**
     * The tram tab lists the tram line of the offline database each way by its ends, and a
     * row opens its stops; the ferry tab opens on the inner-harbour ferries; a row opens the route's piers.
     */
    @Test
    fun theFerryTabListsTheInnerHarbourFerries() {
        val main = openRouteInfo()
        tab(main, R.string.transport_info_tram)
        val trams = main.findViewById<RecyclerView>(R.id.transport_info_tram_recycler_view)
        waitFor { trams.childCount > 0 }
        assertEquals(listOf("Causeway Bay, Yee Wo Street to North Point Tram Terminus", "North Point Tram Terminus to Causeway Bay, Yee Wo Street"),
            rows(trams).map { texts(it)[2] })
        dragInto(panel(main)) { rows(trams)[0] }
        val tramStops = main.findViewById<RecyclerView>(R.id.route_detail_recycler_view)
        waitFor { tramStops.childCount > 0 }
        assertEquals("4. North Point Tram Terminus", texts(rows(tramStops).last()).first())
        // Tin Hau tapped: the panel lowers; a drag of the panel, which goes on in the list, reaches and taps its last stop,
        // and the list keeps its other rows.
        dragInto(tramStops) { rows(tramStops).firstOrNull { texts(it).first() == "2. Tin Hau" } }
        dragInto(detail(tramStops)) { tramStops.findViewHolderForAdapterPosition(3)?.itemView }
        assertEquals("4. North Point Tram Terminus", texts(tramStops.findViewHolderForAdapterPosition(3)!!.itemView).first { it.matches(Regex("\\d+\\. .*")) })
        assertTrue(main.routeDetailView.routeListData[3].selected && !main.routeDetailView.routeListData[1].selected)
        assertTrue(rows(tramStops).size > 1)
        backKey(main)
        tab(main, R.string.transport_info_ferry)
        val list = main.findViewById<RecyclerView>(R.id.transport_info_ferry_recycler_view)
        waitFor { list.childCount > 0 }
        assertEquals(setOf("SF1"), main.transportInfoView.ferryRoutes.map { it.routeNo }.toSet())
        dragInto(panel(main)) { rows(list)[0] }
        val stops = main.findViewById<RecyclerView>(R.id.route_detail_recycler_view)
        waitFor { stops.childCount > 0 }
        assertEquals(listOf("1. Tsim Sha Tsui Star Ferry Pier", "2. Central Pier 7"), rows(stops).map { texts(it).first { t -> t.matches(Regex("\\d+\\. .*")) } })
    }

    /**
     * The taxi tab's stand button opens the taxi page on the stands of the offline
     * database (all regions), and its information button opens the fare page.
     */
    @Test
    fun theTaxiTabListsTheStandsAndOpensTheFares() {
        val main = openRouteInfo()
        tab(main, R.string.transport_info_taxi)
        dragInto(panel(main)) { main.findViewById(R.id.transport_info_taxi_button1) }
        ShadowLooper.idleMainLooper()
        assertEquals("taxiView", main.taxiView.viewName)
        // The region tabs: all, and the four regions of the data's stands.
        assertEquals(listOf(main.getString(R.string.district_all), "Hong Kong Island", "Kowloon", "New Territories", "Shenzhen Bay"),
            texts(main.taxiView.menuContainer))
        val list = main.findViewById<RecyclerView>(R.id.taxi_content_view_list)
        waitFor { list.childCount > 0 }
        // Every stand of the database is listed (nearest to the map's centre first): each row its
        // kind and its station.
        val stands = UiHelper.queryDatabase("SELECT sysid FROM TAXI_STAND UNION ALL SELECT SYSID FROM TAXI_STAND_XH", null, Main.transportDatabase)
        assertEquals(stands.size, main.taxiView.taxiList.size)
        val shown = rows(list).map { texts(it) }
        assertTrue(shown.toString(), shown.all { it.size == 2 && it[0].endsWith(" Stand") && it[1].contains("Taxi") })
        tapOnScreen(described(main.window.decorView, main.getString(R.string.taxi_fleet_info))!!)
        val fares = shadowOf(main).nextStartedActivity.dataString!!
        assertTrue(fares, fares.contains("/en/") && fares.endsWith("/taxi/tfli2024/index.html"))
        // The filter's fleet row (the last) turned off: the fleet stand leaves the list, and the
        // page opened again still offers the fares.
        tapOnScreen(main.taxiView.newHeaderView.binding.zoomLabelView)
        val sheet = ShadowDialog.getLatestDialog()
        val types = sheet.findViewById<ViewGroup>(R.id.nearby_taxi_show_list)
        tapOnScreen(views(types.getChildAt(types.childCount - 1)).first { it is android.widget.Switch })
        tapOnScreen(sheet.findViewById(R.id.nearby_type_close_view))
        waitFor { main.taxiView.taxiList.size < stands.size }
        assertEquals(stands.size - 1, main.taxiView.taxiList.size)
        backKey(main)
        dragInto(panel(main)) { main.findViewById(R.id.transport_info_taxi_button1) }
        ShadowLooper.idleMainLooper()
        assertTrue(described(main.window.decorView, main.getString(R.string.taxi_fleet_info)) != null)
    }
}
