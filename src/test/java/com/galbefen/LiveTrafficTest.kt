package com.galbefen

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.geo.NamedLocation
import app.util2.UiHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import trafficsign.TrafficSignMarkers

/** The real-time page (bottom menu REALTIME) and the live traffic map layers. */
@RunWith(RobolectricTestRunner::class)
class LiveTrafficTest : AppTest() {
    private lateinit var main: MainActivity
    private lateinit var controller: org.robolectric.android.controller.ActivityController<MainActivity>

    private var language = ""

    @Before
    fun start() {
        // The language the user picked, before the page's answers arrive: the journey-time
        // indicators' places are stored under its name column.
        language = Main.languageCode
        Main.languageCode = "EN"
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        ShadowLooper.idleMainLooper()
        for (table in listOf("etraffic_cctv_bookmark", "bookmark_speed_map_panel", "bookmark_journey_time")) UiHelper.executeSql("DELETE FROM $table", null)
    }

    /** The visible texts under a view, in order. */
    private fun texts(v: View?): List<String> = when {
        v == null || v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The bottom menu's REALTIME button. */
    private fun openRealtime() {
        tapOnScreen(main.currentView!!.findViewById(R.id.bottomMenu4))
    }

    private fun myList(): View = main.findViewById(R.id.live_traffic_conditions_content_main_view)

    private fun bookmarkCamera(id: String, name: String) = UiHelper.executeSql(
        "INSERT INTO etraffic_cctv_bookmark (cctvId, url, name, lat, lon, bearing) VALUES (?,?,?,?,?,?)",
        arrayListOf(hashMapOf('s' to id), hashMapOf('s' to "${StubServer.shared().baseUrl()}cctv/encoder/$id.JPG"), hashMapOf('s' to name),
            hashMapOf('d' to "22.3"), hashMapOf('d' to "114.17"), hashMapOf('l' to "0")))

    @Test
    fun myCamerasShowTheirLatestNamesAndPictures() {
        bookmarkCamera("K101F", "Old name")
        bookmarkCamera("X999F", "Camera taken down")
        StubServer.shared().served().clear()
        openRealtime()
        assertEquals("liveTrafficConditionsView", main.currentViewName)
        waitFor { texts(myList()).contains("Nathan Road near Jordan") }
        // The camera the server still has takes its current name; the other keeps what was stored.
        assertEquals(listOf("Nathan Road near Jordan", "Camera taken down"), texts(myList()))
        waitFor { StubServer.shared().served().any { it.startsWith("cctv/encoder/K101F") } }
        assertTrue(StubServer.shared().served().contains("EMAPI etraffic_api_get_snapshots 200"))
    }

    /** A tap on the tab of the real-time page's tab bar that shows this text. */
    private fun clickTab(label: String) {
        val tab = tabsUnder(main.findViewById(R.id.live_traffic_conditions_tab_view)).first { it.text.toString() == label }
        settle(tab)
        tapOnScreen(tab)
    }

    /**
     * A moment passes, and the scroll views of [view]'s window end the scroll they run (the tab bar
     * scrolls to its picked tab), as the frames a phone draws end it; the host draws none, and a
     * running scroll takes the next touch for itself.
     */
    private fun settle(view: View) = repeat(10) {
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS)
        allUnder(view.rootView).forEach { it.computeScroll() }
    }

    private fun tabsUnder(v: View): List<TextView> = when (v) {
        is TextView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { tabsUnder(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The grid cell showing this name, tapped: the picture dialog; then its bookmark row, tapped. */
    private fun bookmarkFromGrid(name: String) {
        dragToCell(cellsUnder(myList()).first { texts(it).contains(name) })
        tapInDialog(main.getString(R.string.live_traffic_add_realtime_traffic))
    }

    /** [cell] tapped once the scroll view it lies in is dragged to it. */
    private fun dragToCell(cell: View) = dragTo(generateSequence(cell.parent as View) { it.parent as? View }.first { it is android.widget.ScrollView }, cell)

    private fun allUnder(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { allUnder(v.getChildAt(it)) } else emptyList()

    private fun cellsUnder(v: View): List<View> = when {
        v is ViewGroup && v.hasOnClickListeners() -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { cellsUnder(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun column(sql: String, name: String) = UiHelper.executeSql(sql, null).map { it!![name] }

    @Test
    fun districtCamerasAreListedAndOneIsBookmarked() {
        // The offline transport database a first start downloads (getFile): the bookmark reads the camera's row there.
        main = startWithTransportDatabase()
        openRealtime()
        clickTab(main.getString(R.string.live_traffic_snapshot))
        waitFor { texts(myList()).contains("Nathan Road near Jordan") }
        // The first region's first district (Yau Tsim Mong): its two cameras, with their pictures asked.
        assertEquals(listOf("Nathan Road near Jordan", "Cross Harbour Tunnel Kowloon Entrance"), texts(myList()))
        assertTrue(texts(main.findViewById(R.id.live_traffic_conditions_content_tab_view)).containsAll(listOf("Kowloon", "Hong Kong Island", "Yau Tsim Mong")))
        bookmarkFromGrid("Cross Harbour Tunnel Kowloon Entrance")
        assertEquals(listOf("K102F"), column("SELECT cctvId FROM etraffic_cctv_bookmark", "cctvId"))
        // My live traffic lists it.
        clickTab(main.getString(R.string.live_traffic_my))
        waitFor { texts(myList()).contains("Cross Harbour Tunnel Kowloon Entrance") }
        assertEquals(listOf("Cross Harbour Tunnel Kowloon Entrance"), texts(myList()))
    }

    @Test
    fun speedPanelsAreListedAndOneIsBookmarked() {
        openRealtime()
        clickTab(main.getString(R.string.live_traffic_speed_panel))
        waitFor { texts(myList()).size >= 2 }
        assertEquals(listOf("Chatham Road South to Cross Harbour Tunnel", "Gloucester Road to Central"), texts(myList()))
        bookmarkFromGrid("Gloucester Road to Central")
        assertEquals(listOf("SMP2"), column("SELECT id FROM bookmark_speed_map_panel", "id"))
    }

    private fun page(): View = main.findViewById(R.id.live_traffic_conditions_main_view)

    /** The dialog's row with this text, tapped. */
    private fun tapInDialog(text: String) {
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        val row = tabsUnder(dialog.window!!.decorView).first { it.text.toString() == text }
        tapOnScreen(if (row.hasOnClickListeners()) row else row.parent as View)
    }

    @After
    fun restoreLanguage() { Main.languageCode = language }

    @Test
    fun journeyTimesAreListedAndOneIsBookmarked() {
        openRealtime()
        clickTab(main.getString(R.string.live_traffic_journey_time))
        waitFor { texts(page()).contains("Chatham Road South") }
        // Each indicator with its destinations' drive times now.
        val shown = texts(page())
        assertTrue(shown.containsAll(listOf("Chatham Road South", "Harcourt Road")))
        assertTrue(shown.any { it.contains("Cross Harbour Tunnel") })
        // The mode label's row opens the filter sheet of modes.
        tapOnScreen(allUnder(page()).first { it is TextView && it.text.startsWith(main.getString(R.string.live_traffic_journey_time_mode)) }.parent as View)
        val sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(texts(sheet.window!!.decorView).contains(main.getString(R.string.general_all)))
        // Its close button, tapped where it shows, closes it.
        ShadowLooper.idleMainLooper()
        tapOnScreen(sheet.findViewById(R.id.bottom_filter_dialog_title_close_view))
        assertTrue(!sheet.isShowing)
        // The list may show the indicators an earlier answer left; the bookmark copies the place
        // that this page's answer stores.
        waitFor { column("SELECT loc_id FROM journey_time_location", "loc_id").contains("K01") }
        dragToCell(cellsUnder(page()).first { texts(it).contains("Chatham Road South") })
        tapInDialog(main.getString(R.string.live_traffic_add_realtime_traffic))
        assertEquals(listOf("K01"), column("SELECT loc_id FROM bookmark_journey_time", "loc_id"))
    }

    @Test
    fun aBookmarkIsRemovedFromMyLiveTraffic() {
        bookmarkCamera("K101F", "Old name")
        bookmarkCamera("K102F", "Other camera")
        openRealtime()
        waitFor { texts(myList()).contains("Nathan Road near Jordan") }
        dragToCell(cellsUnder(myList()).first { texts(it).contains("Nathan Road near Jordan") })
        tapInDialog(main.getString(R.string.general_delete_bookmark))
        tapInDialog(main.getString(R.string.general_confirm))
        assertEquals(listOf("K102F"), column("SELECT cctvId FROM etraffic_cctv_bookmark", "cctvId"))
        assertEquals(listOf("Cross Harbour Tunnel Kowloon Entrance"), texts(myList()))
    }

    @Test
    fun myLiveTrafficIsRefreshedEachMinuteAndItsEmptyStateLeadsToTheCameras() {
        openRealtime()
        waitFor { texts(myList()).isNotEmpty() }
        // No bookmark: the message and the button to the tab where cameras are bookmarked.
        assertTrue(texts(myList()).contains(main.getString(R.string.live_traffic_add_realtime_traffic)))
        StubServer.shared().served().clear()
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS)
        waitFor { StubServer.shared().served().contains("EMAPI etraffic_api_get_snapshots 200") }
        assertTrue(StubServer.shared().served().contains("EMAPI etraffic_api_get_snapshots 200"))
        // The empty state's button: the cameras by district, where cameras are bookmarked.
        tapOnScreen(tabsUnder(myList()).first { it.text == main.getString(R.string.live_traffic_add_realtime_traffic) })
        waitFor { texts(myList()).contains("Nathan Road near Jordan") }
        assertEquals(1, main.liveTrafficConditionsView.getTabBar().selectedIndex)
        assertTrue(texts(myList()).contains("Nathan Road near Jordan"))
    }

    /** The other functions' traffic snapshot tile opens the real-time page on the district cameras. */
    @Test
    fun snapshotShortcutOpensTheDistrictCameras() {
        tapOnScreen(main.currentView!!.findViewById(R.id.bottomMenu2))
        val grid = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.other_function_tdapp_grid)
        (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.short_cut_label).text == main.getString(R.string.shortcut_TRAFFIC_SNAPSHOT) }
            .let { tapOnScreen(it.findViewById(R.id.short_cut_btn)) }
        controller.newIntent(org.robolectric.Shadows.shadowOf(main).nextStartedActivity)
        waitFor(15000, 100) { main.currentViewName == "liveTrafficConditionsView" && texts(myList()).isNotEmpty() }
        assertEquals(listOf("Nathan Road near Jordan", "Cross Harbour Tunnel Kowloon Entrance"), texts(myList()))
    }

    /** Touches the home map, centred on marker [id] of the layer of type [type] once it is loaded, where the marker is drawn. */
    private fun tapMarker(type: String, id: String) {
        val map = main.homeView.map.mapView
        fun loaded() = map.markers.filter { it.type == type }.flatMap { it.markers }.firstOrNull { it.id == id }
        waitFor { loaded() != null }
        main.homeView.map.moveToZoom(loaded()!!.latitude, loaded()!!.longitude, 17)
        // Taken once: the map's redraw rebuilds its on-screen lists off the main thread.
        fun drawn() = map.onScreenMarkers.firstOrNull { it.first.type == type && it.second.id == id }
        var hit = drawn()
        waitFor(15000, 50) { hit = drawn(); hit != null }
        val (overlay, marker) = hit!!
        val size = 512f * map.scale
        touch(map.width / 2f - (map.centerWorldX * map.scale).toFloat() + (marker.position.latitude * size).toFloat(),
            map.height / 2f - (map.centerWorldY * map.scale).toFloat() + (marker.position.longitude * size).toFloat() - overlay.image.height * overlay.anchor.second / 2)
    }

    private fun touch(x: Float, y: Float) {
        val t = android.os.SystemClock.uptimeMillis()
        for ((dt, action) in listOf(0 to android.view.MotionEvent.ACTION_DOWN, 50 to android.view.MotionEvent.ACTION_UP))
            main.homeView.map.mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + dt, action, x, y, 0))
    }

    /** On the home map: the live traffic layers' camera, speed panel and journey-time markers open their dialogs; the panel is bookmarked from its own. */
    @Test
    fun liveTrafficMarkersOpenTheirDialogs() {
        tapLayerButton()
        for (id in listOf(R.id.map_layer_live_traffic_info_snapshot_switch, R.id.map_layer_live_traffic_info_speed_panel_switch, R.id.map_layer_live_traffic_info_journey_time_switch))
            tapSwitch(id)
        closeSheet()
        fun shown() = texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView)
        for ((type, id, name) in listOf(Triple("getcctv", "K101F", "Nathan Road near Jordan"), Triple("Journey Time", "K01", "Chatham Road South"),
                Triple("speed_panel", "SMP1", "Chatham Road South to Cross Harbour Tunnel"))) {
            tapMarker(type, id)
            waitFor(15000, 50) { shown().contains(name) }
            assertTrue(shown().toString(), shown().contains(name))
            if (id == "K01") {
                // The journey times are laid out with room to show.
                val times = allUnder(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotBlank() }
                assertTrue(times.map { "${it.text}:${it.width}" }.toString(), times.all { it.width > 0 })
            }
        }
        tapInDialog(main.getString(R.string.live_traffic_add_realtime_traffic))
        assertEquals(listOf("SMP1"), column("SELECT id FROM bookmark_speed_map_panel", "id"))
    }

    /** The home map's layer button (the icon inside the button described as the layer button), tapped on the screen. */
    private fun tapLayerButton() {
        val label = main.getString(R.string.general_layer) + main.getString(R.string.talkback_button)
        tapOnScreen((allUnder(main.window.decorView).first { it.contentDescription == label } as ViewGroup).getChildAt(1))
    }

    /** The layer sheet's switch [id], tapped where it shows once the sheet's content is dragged to it. */
    private fun tapSwitch(id: Int) = main.mapLayerButtonDialog.dialog.let {
        dragTo(it.findViewById(R.id.map_layer_button_dialog_content_view)!!, it.findViewById(id)!!)
    }

    /** The layer sheet's close, tapped on the screen. */
    private fun closeSheet() = tapOnScreen(main.mapLayerButtonDialog.dialog.findViewById(R.id.map_layer_button_dialog_top_menu)!!)

    @Test
    fun camerasAndNoStoppingRestrictionsAreDrawnOnTheHomeMap() {
        // The home map's layer button, its Drive tab and the cameras' switch.
        val home = main.homeView
        tapLayerButton()
        tapOnScreen(tabsUnder(main.mapLayerButtonDialog.dialog.window!!.decorView).first { it.text == main.getString(R.string.drive) })
        tapSwitch(R.id.map_layer_drive_traffic_sign_switch)
        tapSwitch(R.id.map_layer_drive_restriction_switch)
        closeSheet()
        val speed = TrafficSignMarkers.getSignMarkers(main)
        val redLight = TrafficSignMarkers.getSignLabels(main)
        waitFor { speed.markers.isNotEmpty() && redLight.markers.isNotEmpty() }
        // Each camera by its type, with its name for the detail.
        assertEquals(4, speed.markers.size)
        assertEquals("Nathan Road / Jordan Road", (redLight.markers[0] as NamedLocation).name)
        assertTrue(home.map.mapView.markers.any { it === speed } && home.map.mapView.markers.any { it === redLight })
        // The no-stopping restrictions of the roads around the map's centre (getnsr).
        waitFor { home.map.mapView.lines.any { it.type == "Stopping Restrictions" && it.segments.isNotEmpty() } }
        assertTrue(home.map.mapView.lines.any { it.type == "Stopping Restrictions" && it.segments.isNotEmpty() })
        // A restriction line tapped shows its detail; a red-light camera's marker, its street.
        val map = home.map.mapView
        val start = map.lines.first { it.type == "Stopping Restrictions" }.segments[0].points[0]
        home.map.moveToZoom(start.latitude, start.longitude, 18)
        fun drawn() = map.onScreenLines.entries.firstOrNull { it.key.type == "Stopping Restrictions" }?.value?.values?.firstNotNullOfOrNull { it.firstOrNull() }
        var segment = drawn()
        waitFor(15000, 50) { segment = drawn(); segment != null }
        val (a, b) = segment!!
        touch(((a.pixel.worldX + b.pixel.worldX) / 2).toFloat(), ((a.pixel.worldY + b.pixel.worldY) / 2).toFloat())
        waitFor(15000, 50) { org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(main.getString(R.string.map_layer_drive_restriction), org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        tapMarker(redLight.type, redLight.markers[0].id)
        waitFor(15000, 50) { main.trafficSignDialog.dialog.isShowing }
        assertTrue(texts(main.trafficSignDialog.dialog.window!!.decorView).contains("Nathan Road / Jordan Road"))
    }
}
