package com.galbefen

import android.view.View
import app.carpark2.OnStreetMarkerManager
import app.marker.HtmlLoader
import app.marker.TunnelMarkers
import app.toll.TunnelTollStore
import app.map.MapStop
import app.map2.MapTileUtils
import app.map.marker.Marker
import app.marker2.MapMarker
import app.carpark2.model.MarkerInfo
import app.tunnel.TunnelMarkers as RoadTunnelMarkers
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.UiHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.server.StubServer
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The driving, parking and places pages, each from where a user starts it. */
@RunWith(RobolectricTestRunner::class)
class DrivingPlacesTest : AppTest() {
    private lateinit var home: org.robolectric.android.controller.ActivityController<MainActivity>
    private lateinit var main: MainActivity
    /** Where the home keeps the server's shortcuts once they are in. */
    private val saved get() = java.io.File(app.getDir("databases", 0), "dynamicShortcut.txt")

    /** The home screen, with the tiles of the pages these tests open kept in the shortcut table. */
    @Before
    fun start() {
        UiHelper.executeSql("DELETE FROM shortcut", null)
        for ((i, type) in listOf("CATEGORY", "ON_STREET_PARKING", "xbi", "RoadHarbourCrossings").withIndex())
            UiHelper.executeSql("INSERT INTO shortcut (type, param, seq) VALUES (?, '', ?)", arrayListOf(hashMapOf('s' to type), hashMapOf('l' to i.toString())))
        saved.delete()
        home = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = home.get()
        ShadowLooper.idleMainLooper()
    }

    private fun waitFor(done: () -> Boolean) = waitFor(15000, 50, done)

    /** A finger's tap on [view], which lies whole inside its window. */
    private fun tap(view: View) {
        assertTrue("$view inside the window", inWindow(view))
        tapOnScreen(view)
    }

    /** A [row] of a page or dialog, its scroll view dragged as a user scrolls: it shows, not flat, inside its window. */
    private fun scrolledIntoWindow(row: View): Boolean {
        dragTo(generateSequence(row.parent) { it.parent }.filterIsInstance<android.widget.ScrollView>().first(), row, tap = false)
        return inWindow(row)
    }

    /**
     * Taps the home screen's tile of a shortcut [type] (a built-in tile, or the server's, named as the
     * server names it) once the server's shortcuts are in. The tile starts MainActivity with its
     * deeplink_mode, which comes back to this screen (single top) as the system delivers it.
     */
    private fun openShortcut(type: String) {
        waitFor { saved.exists() }
        val label = UiHelper.getShortcutMap<Int>(main)[type]?.let { main.getString(it['L']!!) } ?: (0 until main.dynamicShortcut.length())
            .map { main.dynamicShortcut.getJSONObject(it) }.first { it.getString("id") == type }.getString(mapOf("EN" to "titleEn", "SC" to "titleSc")[Main.languageCode] ?: "titleTc")
        tapTile(home, main.shortcutEditor().mainLayout.pager, label)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
    }

    /** Taps row [position] of a list on show where it shows. */
    private fun tapRow(list: RecyclerView, position: Int) = tap(row(list, position))

    /** The category page lists getCategory's categories (kept in poi_category); a category lists its places, a place opens its popup. */
    @Test
    fun categorySearchListsPlacesAndOpensOne() {
        openShortcut("CATEGORY")
        val list = main.poiCategoryDialog!!.binding.contentView
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // One group header and the five categories of the server's data.
        assertEquals(6, list.adapter!!.itemCount)
        assertTrue(list.layoutManager != null)
        assertEquals(5, UiHelper.executeSql("SELECT * FROM poi_category", null).size)

        tapRow(list, 2) // Hospitals
        val places = main.poiSubCategoryView.mainLayout.poiSubCategoryDialogList as RecyclerView
        waitFor { (places.adapter?.itemCount ?: 0) > 0 }
        assertEquals(main.poiSubCategoryView.contentView, main.currentView)
        val first = main.poiSubCategoryView.poiList[0]
        tapRow(places, 0)
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup.isShowing)
        assertEquals(first.name, popup.findViewById<TextView>(R.id.bottom_action_dialog_title_label).text.toString())
        // Its close button, tapped where it shows, closes it.
        ShadowLooper.idleMainLooper()
        tap(popup.findViewById(R.id.bottom_action_dialog_close_view))
        assertTrue(!popup.isShowing)
    }

    /** A category's region tabs list its places in that region (getCategory's rid): the parks of Hong Kong Island, then of Kowloon, then of the New Territories. */
    @Test
    fun categorysRegionTabsListItsPlacesThere() {
        openShortcut("CATEGORY")
        val list = main.poiCategoryDialog!!.binding.contentView
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        tapRow(list, 3) // Parks
        waitFor { main.poiSubCategoryView.poiList.isNotEmpty() }
        // The tab tapped asks getCategory again and lists what it keeps of the region.
        fun tab(label: Int, parks: List<String>) {
            val asked = StubServer.shared().served().count { it.startsWith("EMAPI getCategory ") }
            // Half a second on and a frame drawn, as the system draws it: the tab row's scroll to the last tab picked ends (until then the row takes a touch to stop it).
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            main.window.decorView.let { it.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(it.width, it.height, android.graphics.Bitmap.Config.ARGB_8888))) }
            tap(views(main.poiSubCategoryView.mainLayout.poiSubCategoryItemScroll as View)
                .first { it is TextView && it.text.toString() == main.getString(label) && it.hasOnClickListeners() })
            waitFor { StubServer.shared().served().count { it.startsWith("EMAPI getCategory ") } > asked && main.poiSubCategoryView.poiList.map { it.name } == parks }
            assertEquals(parks, main.poiSubCategoryView.poiList.map { it.name })
            assertEquals(parks.size, (main.poiSubCategoryView.mainLayout.poiSubCategoryDialogList as RecyclerView).adapter!!.itemCount)
        }
        tab(R.string.poi_sub_category_dialog_hk, listOf("Tamar Park"))
        tab(R.string.poi_sub_category_dialog_kw, listOf("Kowloon Park"))
        tab(R.string.poi_sub_category_dialog_nt, emptyList())
    }

    /** The on-street parking page shows the meters near its point by vehicle type and vacancy (getnearbyOsp); a meter opens its detail. */
    @Test
    fun onStreetParkingShowsMetersAndOpensOne() {
        MainActivity.mapZoom = 18
        Main.currentLocation = null
        // The home map zoomed in to street level; no location yet: the page opens at its fixed point in Tsim Sha Tsui.
        openShortcut("ON_STREET_PARKING")
        assertEquals("OnStreetParkingView", main.currentViewName)
        val page = main.onStreetParkingView
        fun loaded() = page.map.mapView.markers.filter { it.type.startsWith("onStreet") && it.markers.isNotEmpty() }
        waitFor { loaded().isNotEmpty() }
        val layer = loaded().first()
        assertTrue(layer.type in OnStreetMarkerManager.onStreetLayerNames)
        // The user moves the map onto a space, then taps it: one without a meter, titled non-metered.
        val space = layer.markers.first()
        page.map.moveTo(space.latitude, space.longitude)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        tapMarker(page.map.mapView, "N0001")
        val detail = ShadowDialog.getLatestDialog()
        assertTrue(detail.isShowing)
        assertTrue(main.onStreetParkDialog.streetNameValue.text.isNotEmpty())
        assertEquals(main.getString(R.string.on_street_park_non_metered_space), main.onStreetParkDialog.titleView.text.toString())
        assertEquals(View.GONE, main.onStreetParkDialog.remarkView.visibility)
        // The detail closed by its close button on the screen, then the back key: the home page, the app still open.
        tap(detail.findViewById(R.id.on_street_park_dialog_close_new))
        assertTrue(!detail.isShowing)
        main.onBackPressed()
        assertEquals("homeView", main.currentViewName)
        assertTrue(!main.isFinishing)
    }

    /** At district zoom the on-street page shows one marker per district (getnearbyOsp's "district" mode); a district's marker opens no sheet. */
    @Test
    fun onStreetDistrictMarkerOpensNoSheet() {
        MainActivity.mapZoom = 15
        Main.currentLocation = null
        openShortcut("ON_STREET_PARKING")
        val map = main.onStreetParkingView.map.mapView
        waitFor { map.markers.any { it.type == "onStreetDistrict" && it.markers.isNotEmpty() } }
        val before = ShadowDialog.getShownDialogs().size
        tapMarker(map)
        assertEquals(before, ShadowDialog.getShownDialogs().size)
    }

    /**
     * A double tap on the home map zooms in to street level (18) around the same place; the
     * on-street tile then asks the parking around that place (getnearbyOsp) and shows it; a long
     * drag of the page's map asks around the new centre and shows its parking.
     */
    @Test
    fun doubleTapThenOnStreetTileAsksAroundThatPlace() {
        val (lat, lon) = 22.2795 to 114.173 // Wan Chai, by Fleming Road's meters
        val zoom = MainActivity.mapZoom
        val server = stubs.server.StubServer.shared()
        val handler = server.table()["getnearbyOsp"]!!
        val asked = java.util.concurrent.CopyOnWriteArrayList<Pair<Double, Double>>()
        server.table()["getnearbyOsp"] = object : stubs.server.Api {
            override fun name() = handler.name()
            override fun answer(q: stubs.server.Request): Any { asked.add(q.num("lat") to q.num("lon")); return handler.answer(q) }
        }
        try {
            // The user there, the home map on that place at zoom 17.
            main.currentLocation = android.location.Location("gps").apply { latitude = lat; longitude = lon }
            val map = main.homeView.map
            map.centerMapAtZoom(lat, lon, 17)
            ShadowLooper.idleMainLooper()
            val center = MainActivity.mapCenterLat to MainActivity.mapCenterLon
            doubleTapMiddle(map.mapView)
            assertEquals(18, MainActivity.mapZoom)
            assertEquals(center.first, MainActivity.mapCenterLat, 1e-6)
            assertEquals(center.second, MainActivity.mapCenterLon, 1e-6)

            openShortcut("ON_STREET_PARKING")
            assertEquals("OnStreetParkingView", main.currentViewName)
            val page = main.onStreetParkingView
            fun shown() = page.map.mapView.markers.filter { it.type.startsWith("onStreet") }.flatMap { it.markers }.map { it.id }
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS) // the page's pending updates ask
            waitFor { "M0005" in shown() }
            assertTrue(asked.isNotEmpty())
            assertTrue(asked.toString(), asked.all { Math.abs(it.first - lat) < 0.001 && Math.abs(it.second - lon) < 0.001 })
            assertTrue(shown().toString(), "M0005" in shown())
            // Its metered space opens a detail titled metered, with its remark row and its street's name, scrolled to; its close button closes it.
            tapMarker(page.map.mapView, "M0005")
            assertEquals(main.getString(R.string.on_street_park_metered_space), main.onStreetParkDialog.titleView.text.toString())
            assertEquals(View.VISIBLE, main.onStreetParkDialog.remarkView.visibility)
            assertEquals("Fleming Road", main.onStreetParkDialog.streetNameValue.text.toString())
            assertTrue(scrolledIntoWindow(main.onStreetParkDialog.streetNameView))
            tap(main.onStreetParkDialog.closeNewButton)
            assertTrue(!main.onStreetParkDialog.dialog.isShowing)

            // A drag of the page's map from there to Haiphong Road (2 km north) asks around Haiphong Road and shows its meter.
            val (x0, y0) = MapTileUtils.latLngToTile(lat, lon, 18)
            val (x1, y1) = MapTileUtils.latLngToTile(22.2972, 114.1708, 18)
            dragMiddle(page.map.mapView, ((x0 - x1) * 512).toFloat(), ((y0 - y1) * 512).toFloat())
            waitFor { "M0001" in shown() }
            assertTrue(asked.toString(), asked.any { Math.abs(it.first - 22.2972) < 0.001 && Math.abs(it.second - 114.1708) < 0.001 })
            assertTrue(shown().toString(), "M0001" in shown())
            // Cameron Road's space, without a meter, opened next once the page asked around it: none of the metered space's rows show.
            page.map.moveTo(22.2983, 114.1716)
            waitFor { asked.any { Math.abs(it.first - 22.2983) < 0.001 && Math.abs(it.second - 114.1716) < 0.001 } && "N0001" in shown() }
            tapMarker(page.map.mapView, "N0001")
            val detail = main.onStreetParkDialog
            assertEquals(main.getString(R.string.on_street_park_non_metered_space), detail.titleView.text.toString())
            assertTrue(listOf(detail.meterStatusLabel, detail.meterStatusValue, detail.remarkLabel, detail.remarkValue).none { it.isShown })
        } finally {
            server.table()["getnearbyOsp"] = handler
            MainActivity.mapZoom = zoom
        }
    }

    /** The on-street page's search field finds the places named (keywordsearch); the one picked moves the page there. */
    @Test
    fun onStreetSearchMovesThePageToThePlace() {
        Main.currentLocation = null
        openShortcut("ON_STREET_PARKING")
        tap(main.currentView!!.findViewById(R.id.on_street_parking_search_go_view))
        val search = ShadowDialog.getLatestDialog()
        search.findViewById<android.widget.EditText>(R.id.simple_search_dialog_search_field).setText("Harbour City")
        val list = search.findViewById<RecyclerView>(R.id.simple_search_dialog_recycler_view)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // The mall and its car park.
        assertEquals(2, list.adapter!!.itemCount)
        val place = main.onStreetParkingView.incidentsPanel.searchResults[1]
        tapRow(list, 1)
        assertTrue(!search.isShowing)
        assertEquals(place.lat to place.lng, main.onStreetParkingView.pinLatitude to main.onStreetParkingView.pinLongitude)
    }

    /** The light vehicle meters switched off in the on-street page's vehicle types (its filter label): once closed, no light vehicle meters are shown, the coach's stay. */
    @Test
    fun onStreetTypeSwitchedOffLeavesItsMeters() {
        MainActivity.mapZoom = 17
        Main.currentLocation = null
        openShortcut("ON_STREET_PARKING")
        val map = main.onStreetParkingView.map
        fun shown(kind: String) = map.mapView.markers.filter { it.type.startsWith(kind) && map.mapView.markerTypeEnabled[it.type] == true }.sumOf { it.markers.size }
        waitFor { shown("onStreetMeter") > 0 }
        assertTrue(shown("onStreetMeter") > 0)
        tap(map.mainLayout.findViewById(R.id.nearby_carpark_filter_label2))
        val types = ShadowDialog.getLatestDialog()
        // The switch's label names its type, as the page's summary does.
        assertEquals(main.getString(R.string.map_layer_drive_on_street_cars), types.findViewById<TextView>(R.id.on_street_metered_parking_dialog_light_vehicle_label).text.toString())
        ShadowLooper.idleMainLooper()
        val light = types.findViewById<View>(R.id.on_street_metered_parking_dialog_light_vehicle_switch)
        dragTo(generateSequence(light.parent) { it.parent }.filterIsInstance<android.widget.ScrollView>().first(), light)
        tap(types.findViewById(R.id.on_street_park_type_dialog_close_view))
        waitFor { shown("onStreetMeter") == 0 && shown("onStreetCoach") > 0 }
        assertEquals(0, shown("onStreetMeter"))
        assertTrue(shown("onStreetCoach") > 0)
        assertTrue(!UiHelper.getSharedPreferencesBoolean(main, "nearbyOnStreetParkingCarEnable", true))
        // A minute on (the wall clock's minute since the last ask, set back): the refresh asks with the types now on, so the light vehicle meters stay hidden.
        repeat(12) { ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS) }
        val served = stubs.server.StubServer.shared().served()
        val asked = served.count { it.contains("getnearbyOsp") }
        map.lastRefreshTime = 0
        waitFor(clockMs = 5000) { served.count { it.contains("getnearbyOsp") } > asked && shown("onStreetCoach") > 0 }
        assertEquals(0, shown("onStreetMeter"))
    }

    /** The drive from Central to Jordan (through the Cross-Harbour Tunnel): both ends set on the home map, then the route page's DRIVE tab; returns its list. */
    private fun driveCentralToJordan(): RecyclerView {
        pickOnMap(main, 22.2819, 114.158, R.string.long_press_dialog_set_origin)
        backKey(main)
        pickOnMap(main, 22.3049, 114.1716, R.string.long_press_dialog_set_dest)
        // The rides come first (the page's answers are read in the mode shown when they arrive).
        val rides = main.routeSearchView.resultListController.binding.listThree
        waitFor { (rides.adapter?.itemCount ?: 0) > 0 }
        tap(main.routeSearchView.mainLayout.expandViewLinearView.findViewById(R.id.route_search_menu_drive))
        val list = main.routeSearchView.resultListController.binding.driveList
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        return list
    }

    /**
     * The row [position] of a list on show, the list dragged up as a finger does until the row lies inside the window
     * (a route page's panel that its mode left partly open is first pulled up by its header).
     */
    private fun row(list: RecyclerView, position: Int): View {
        pullUp(list)
        dragInto(list, tap = false) { list.findViewHolderForAdapterPosition(position)?.itemView }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The route page's panel that its mode left on its strip (its [list] a sliver under the drive's summary), pulled up by a drag of its header. */
    private fun pullUp(list: RecyclerView) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        if (list.height < list.rootView.height / 4) dragMiddle(main.routeSearchView.mainLayout.expandViewLinearView.findViewById(R.id.expand_view_linear_header_view), 0f, -300f, main.window.decorView)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /** Taps the view [find] gives of the drive list's row [position], the list dragged as a finger does until it shows. */
    private fun tapInRow(list: RecyclerView, position: Int, find: (View) -> View) {
        row(list, position)
        dragInto(list) { list.findViewHolderForAdapterPosition(position)?.itemView?.let(find) }
    }

    /** The toll badge of the drive's harbour tunnel step shows that tunnel's tolls now (getCrossHarbourTunnelDetail). */
    @Test
    fun tunnelStepShowsItsTolls() {
        val list = driveCentralToJordan()
        val steps = main.routeSearchView.resultListController.driveResultItems
        val tunnel = steps.indexOfFirst { it.chtId == "CHT" }
        assertTrue(tunnel > 0)
        tapInRow(list, tunnel) { it.findViewById(R.id.search_result_item_drive_toll_view) }
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(steps[tunnel].chtName, dialog.findViewById<TextView>(R.id.general_web_view_dialog_title).text.toString())
        // The tolls of that tunnel, now.
        assertTrue(HtmlLoader.crossHarbourTunnelToll, HtmlLoader.crossHarbourTunnelToll.contains("\"ID\":\"CHT\""))
    }

    /** The drive's park and ride badge opens the park and ride's dialog, named after its car park. */
    @Test
    fun parkAndRideBadgeOpensItsDialog() {
        val list = driveCentralToJordan()
        val steps = main.routeSearchView.resultListController.driveResultItems
        val step = steps.indexOfFirst { it.pnr.isNotEmpty() }
        assertTrue(step >= 0)
        tapInRow(list, step) { it.findViewById<android.view.ViewGroup>(R.id.search_result_item_drive_warning_flexbox).let { chips -> chips.getChildAt(chips.childCount - 1) } }
        // The dialog lays out (its sized content crashed the measure).
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val name = org.json.JSONObject(steps[step].pnr).getString("name")
        assertEquals(name, dialog.findViewById<TextView>(R.id.park_n_ride_dialog_title).text.toString())
        // Its Drive action plans a drive to the car park.
        val drive = dialog.findViewById<TextView>(R.id.park_n_ride_dialog_action_menu1_label)
        assertEquals(main.getString(R.string.drive), drive.text.toString())
        // The card shows once its page, loaded, reports its height to the card's Android object, as its script does.
        val page = dialog.findViewById<android.webkit.WebView>(R.id.park_n_ride_dialog_webview)
        (org.robolectric.Shadows.shadowOf(page).getJavascriptInterface("Android") as app.ui3.JsBridge).onContentHeight(100)
        ShadowLooper.idleMainLooper()
        tap(drive.parent as View)
        assertTrue(!dialog.isShowing)
        assertEquals(name to "DRIVE", main.destName to main.routeSearchView.travelMode)
    }

    /**
     * The control-point page loads the control-point web app at the address getWebAppConfig gives (CP_WEBAPP_CONFIG),
     * from a server that takes a while to answer (within CP_CONFIG_TIMEOUT's seconds).
     */
    @Test
    fun controlPointPageLoadsTheWebApp() {
        val server = stubs.server.StubServer.shared()
        val handler = server.table()["getControlPointListConfig"]!!
        server.table()["getControlPointListConfig"] = object : stubs.server.Api {
            override fun name() = handler.name()
            override fun answer(q: stubs.server.Request): Any { Thread.sleep(300); return handler.answer(q) }
        }
        try {
            openShortcut("xbi")
            val page = main.xbiWebView
            assertEquals("XBIWebView", main.currentViewName)
            waitFor { page.fullUrl.isNotEmpty() }
            // The address getControlPointListConfig gives (not the app's own default), with the page's query.
            assertTrue(page.fullUrl, page.fullUrl.startsWith(server.baseUrl() + "web/cpt/?") && page.fullUrl.endsWith("&cpt="))
            assertTrue(server.served().contains("EMAPI getControlPointListConfig 200"))
            assertEquals(page.fullUrl, org.robolectric.Shadows.shadowOf(page.webView.webLayout.newWebViewWebView).lastLoadedUrl)
        } finally {
            server.table()["getControlPointListConfig"] = handler
        }
    }

    /** The control-point page's bridge (AndroidInterface), called as the web app calls it. */
    @Test
    fun controlPointPageBridgeServesTheWebApp() {
        openShortcut("xbi")
        val page = main.xbiWebView
        waitFor { page.fullUrl.isNotEmpty() }
        val web = page.webView
        val js = org.robolectric.Shadows.shadowOf(web.webLayout.newWebViewWebView).getJavascriptInterface("AndroidInterface") as app.ui4.WebAppInterface
        js.phoneCall("app://call?tel=23456789")
        assertEquals("tel:23456789", org.robolectric.Shadows.shadowOf(main).nextStartedActivity.dataString)
        main.currentLocation = android.location.Location("gps").apply { latitude = 22.5; longitude = 114.1 }
        assertTrue(js.getLocation().startsWith("{ \"lat\": 22.5, \"lng\": 114.1"))
        // A route change that names the page only (no app_data): the header shows the name.
        js.onRouteChange("app://route?app_header_title=Lok+Ma+Chau")
        ShadowLooper.idleMainLooper()
        assertEquals("Lok Ma Chau", web.HeaderView.binding.zoom0Label.text.toString())
        // An action with its data (app_data {"id":3,"mode":"D"}): the page opens on that control point.
        js.appAction("app://a?app_action=ControlPoint&app_data=eyJpZCI6MywibW9kZSI6IkQifQ==")
        home.newIntent(org.robolectric.Shadows.shadowOf(main).nextStartedActivity)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        assertEquals("XBIWebView", main.currentViewName)
        assertEquals(3 to "D", main.xbiWebView.cpId to main.xbiWebView.cpMode)
        waitFor { main.xbiWebView.fullUrl.isNotEmpty() } // its configuration answer is in before the next test
    }

    /** The road harbour crossings page (the RoadHarbourCrossings deep link, the toll widget's tap) loads the tunnels' toll page that getAppConfig names (ROAD_TUNNEL_URL). */
    @Test
    fun roadHarbourCrossingsPageLoadsTheTollPage() {
        waitFor { Main.remoteConfig["ROAD_TUNNEL_URL"] != null }
        openShortcut("RoadHarbourCrossings")
        val web = main.roadTunnelView!!.secondary as app.ui4.NewWebView
        assertTrue(main.currentView === web.webLayout.newWebView)
        val loaded = org.robolectric.Shadows.shadowOf(web.webLayout.newWebViewWebView).lastLoadedUrl
        assertTrue(loaded, loaded.startsWith(stubs.server.StubServer.shared().baseUrl() + "web/tunnel/") && loaded.endsWith("/toll-rate/"))
        // The header's home button: the home page, from which the back key leaves the app.
        tap(main.findViewById(R.id.header_left_btn))
        assertEquals("homeView", main.currentViewName)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    /** The harbour tunnel switch turned on in the home map's layer sheet: the crossings (getCrossHarbourTunnelLoc) are on the map, once each. */
    @Test
    fun harbourTunnelLayerShowsTheCrossings() {
        openAndCloseLayerSheet(R.id.map_layer_live_traffic_info_harbour_tunnel_switch)
        val map = main.homeView.map.mapView
        val type = TunnelMarkers.getTunnelMarker(main).type
        fun ids() = map.markers.filter { it.type == type }.flatMap { it.markers }.map { it.markerId }
        waitFor { ids().isNotEmpty() }
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        assertEquals(listOf("CHT", "EHT", "WHT"), ids().sorted())
    }

    /** The home map's layer button, the [switches] tapped in its sheet, the sheet closed (the layers switched on are then drawn). */
    private fun openAndCloseLayerSheet(vararg switches: Int) {
        fun all(v: View): List<View> = listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
        val layer = all(main.window.decorView).first { it.contentDescription == main.getString(R.string.general_layer) + main.getString(R.string.talkback_button) }
        tap(layer)
        ShadowLooper.idleMainLooper()
        for (id in switches) tap(main.mapLayerButtonDialog.dialog.findViewById(id)!!)
        tap(main.mapLayerButtonDialog.dialog.findViewById(R.id.map_layer_button_dialog_top_menu)!!)
    }

    /** The home map at zoom 17, the harbour tunnel switch on, the layer sheet opened and closed. */
    private fun openTunnelLayer() {
        main.homeView.map.moveToZoom(22.3, 114.17, 17)
        ShadowLooper.idleMainLooper()
        UiHelper.setSharedPreferencesBoolean(main, R.id.map_layer_live_traffic_info_harbour_tunnel_switch.toString(), true)
        openAndCloseLayerSheet()
    }

    /** Touches the home map where the marker [id] of a layer [type] matches is drawn: the layer and the marker. */
    private fun tapDrawn(type: (String) -> Boolean, id: String): Pair<app.map.marker.Overlay, Marker> {
        val map = main.homeView.map.mapView
        fun drawn() = map.onScreenMarkers.firstOrNull { type(it.first.type) && it.second.id == id }
        waitFor { drawn() != null }
        val (overlay, marker) = drawn()!!
        val size = 512f * map.scale
        val x = map.width / 2f - (map.centerWorldX * map.scale).toFloat() + (marker.position.latitude * size).toFloat()
        val y = map.height / 2f - (map.centerWorldY * map.scale).toFloat() + (marker.position.longitude * size).toFloat() -
            overlay.image.height * overlay.anchor.second / 2
        val t = android.os.SystemClock.uptimeMillis()
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0))
        return Pair(overlay, marker)
    }

    /** Once the marker [id] of layer [type] is loaded, zooms the map out to it (the overview markers show below 16) and touches it there, then waits for its toll dialog; its title and the marker. */
    private fun tapForTolls(type: String, id: String): Pair<String, Marker> {
        val map = main.homeView.map.mapView
        waitFor { map.markers.any { o -> o.type == type && o.markers.any { it.id == id } } }
        val loaded = map.markers.first { it.type == type }.markers.first { it.id == id }
        main.homeView.map.moveToZoom(loaded.latitude, loaded.longitude, 14)
        val (_, marker) = tapDrawn({ it == type }, id)
        fun tolls() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.general_recycler_dialog_title) != null }
        waitFor { tolls() != null }
        val dialog = tolls()!!
        // That tunnel's tolls, one row a vehicle class.
        assertTrue(dialog.findViewById<RecyclerView>(R.id.general_recycler_dialog_recycler).adapter!!.itemCount > 1)
        return Pair(dialog.findViewById<TextView>(R.id.general_recycler_dialog_title).text.toString(), marker)
    }

    /** A harbour crossing's marker on the home map opens that crossing's tolls now (getCrossHarbourTunnelDetail). */
    @Test
    fun crossingMarkerOpensItsTolls() {
        openTunnelLayer()
        val (title, cht) = tapForTolls(TunnelMarkers.getTunnelMarker(main).type, "CHT")
        assertEquals((cht as MapMarker).name, title)
        assertTrue(HtmlLoader.crossHarbourTunnelToll, HtmlLoader.crossHarbourTunnelToll.contains("\"ID\":\"CHT\""))
    }

    /** A road tunnel's marker (the same layer) opens that tunnel's tolls (CallbackTask 5), not the generic marker menu. */
    @Test
    fun roadTunnelMarkerOpensItsTolls() {
        openTunnelLayer()
        val (title, lrt) = tapForTolls(RoadTunnelMarkers.getTunnel(main).type, "LRT")
        assertEquals((lrt as MapStop).label, title)
        assertTrue(TunnelTollStore.crossHarbourTunnelToll, TunnelTollStore.crossHarbourTunnelToll.contains("\"ID\":\"LRT\""))
    }

    /**
     * The home map's car park layer marks the car parks with EV chargers (asked with
     * isShowAllEvCharger), a car park without chargers keeps its plain marker; an EV marker opens its car park's details,
     * whose EV button offers the chargers' site: a dialog first, then, with "don't show again", straight away.
     */
    @Test
    fun evChargerCarParksAreMarkedAndOfferTheChargersSite() {
        Main.useCarParkWebView = false
        Main.skipEvEasyDialog = false
        UiHelper.setSharedPreferencesBoolean(main, R.id.map_layer_drive_car_park_switch.toString(), true)
        main.homeView.map.moveToZoom(22.2990, 114.1700, 16)
        openAndCloseLayerSheet()
        val map = main.homeView.map.mapView
        fun layerOf(id: String) = map.markers.firstOrNull { o -> o.markers.any { it is MarkerInfo && it.id == id } }?.type
        waitFor { layerOf("CP001") != null && layerOf("CP002") != null }
        assertTrue(layerOf("CP001")!!, layerOf("CP001")!!.contains(" ev"))
        assertTrue(layerOf("CP002")!!, !layerOf("CP002")!!.contains(" ev"))
        val (_, park) = tapDrawn({ it.contains(" ev") }, "CP001")
        waitFor { main.isCarParkDetailsViewInitialized() && main.carParkDetailsView.parkId == "CP001" }
        assertEquals((park as MarkerInfo).carParkName, main.carParkDetailsView.bottomBar.binding.zoom0Label.text.toString())
        val ev = main.carparkDetailsView.mainLayout.menu1TimeLabel
        waitFor { ev.visibility == View.VISIBLE && ev.hasOnClickListeners() }
        // The EV charger row's vacancy and description, scrolled to, show on the screen.
        for (id in listOf(R.id.carpark_details_charger_vacancy, R.id.carpark_details_charger_vacancy_desc))
            assertTrue(scrolledIntoWindow(main.findViewById(id)))
        assertTrue(scrolledIntoWindow(ev))
        tap(ev)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        ShadowLooper.idleMainLooper()
        tap(dialog.findViewById(R.id.ev_charging_easy_dialog_no_show_checkbox))
        tap(dialog.findViewById(R.id.ev_charging_easy_dialog_confirm_button))
        val site = org.robolectric.Shadows.shadowOf(main).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, site.action)
        assertTrue(site.dataString!!, site.dataString!!.contains("ev/?id=EPDCP001"))
        assertTrue(!dialog.isShowing)
        tap(ev)
        assertEquals(site.dataString, org.robolectric.Shadows.shadowOf(main).nextStartedActivity.dataString)
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
    }

    // region the drive page's depart and tunnel rows, the tunnel choice sheet
    /** The texts of a row of the map buttons' drive layer ([slot]: its depart or tunnel place), if it shows one. */
    private fun driveRow(slot: android.view.ViewGroup): List<String>? =
        if (slot.childCount == 0 || !inWindow(slot.getChildAt(0))) null else views(slot.getChildAt(0)).filterIsInstance<TextView>().map { it.text.toString() }

    private val driveRequests get() = stubs.server.StubServer.shared().served().count { it.startsWith("EMAPI getDriving") }

    /** The drive across the harbour asks with the stored sort and tunnel; its page shows the depart row (now) and the tunnel row (that tunnel). */
    @Test
    fun driveAcrossTheHarbourShowsDepartAndTunnelRows() {
        driveCentralToJordan()
        assertEquals("ST" to "cht", stubs.server.api.GetDriving.asked["sort"] to stubs.server.api.GetDriving.asked["tunnel"])
        val fab = main.routeSearchView.mapPointPopup.mainLayout
        assertEquals(listOf(main.getString(R.string.route_search_depart_at), main.getString(R.string.route_search_depart_now)), driveRow(fab.mapFabDriveDepartMarkerLayout))
        assertEquals(listOf(main.getString(R.string.cross_harbour_tunnel_short_title) + ":", main.getString(R.string.route_search_drive_cht_short)), driveRow(fab.mapFabDriveTunnelMarkerLayout))
        // The mode tabs stay over the map: walking is chosen again.
        tap(main.routeSearchView.mainLayout.expandViewLinearView.findViewById(R.id.route_search_menu_walk))
        assertEquals("WALKING", main.routeSearchView.currentMenu)
    }

    /**
     * The tunnel row opens the tunnel sheet, each crossing with the trip's distance, toll and time through it;
     * closed (its button, the back key), no new search; the Western Harbour Crossing picked: the drive is asked through it, and listed so.
     */
    @Test
    fun tunnelRowChoosesTheCrossing() {
        val list = driveCentralToJordan()
        val fab = main.routeSearchView.mapPointPopup.mainLayout
        fun openSheet(): android.app.Dialog {
            tap(fab.mapFabDriveTunnelMarkerLayout.getChildAt(0))
            return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing); ShadowLooper.idleMainLooper() }
        }
        var sheet = openSheet()
        fun label(id: Int) = sheet.findViewById<TextView>(id).text.toString()
        // The three crossings (western, cross-harbour, eastern): the trip's length, toll and minutes (by the hour) through each.
        assertEquals(listOf("4.6km", "$70"), listOf(label(R.id.set_tunnel_dialog_menu1_distance_label), label(R.id.set_tunnel_dialog_menu1_toll_label)))
        assertTrue(label(R.id.set_tunnel_dialog_menu1_time_label).matches(Regex("\\d+ " + main.getString(R.string.general_mins))))
        assertEquals(listOf("6.5km", "$25"), listOf(label(R.id.set_tunnel_dialog_menu2_distance_label), label(R.id.set_tunnel_dialog_menu2_toll_label)))
        assertEquals(listOf("16.5km", "$40"), listOf(label(R.id.set_tunnel_dialog_menu3_distance_label), label(R.id.set_tunnel_dialog_menu3_toll_label)))
        // Closed unchanged (its close button, the back key): no new search.
        val asked = driveRequests
        tap(sheet.findViewById(R.id.set_tunnel_dialog_close_view))
        ShadowLooper.idleMainLooper()
        assertTrue(!sheet.isShowing)
        sheet = openSheet()
        sheet.onBackPressed() // the back key, as the system hands it to the sheet on top
        ShadowLooper.idleMainLooper()
        assertTrue(!sheet.isShowing)
        assertEquals(asked, driveRequests)
        sheet = openSheet()
        tap(sheet.findViewById(R.id.set_tunnel_dialog_menu1_view))
        assertTrue(!sheet.isShowing)
        val steps = main.routeSearchView.resultListController.driveResultItems
        waitFor { steps.any { it.chtId == "WHT" } && list.adapter?.itemCount == steps.size }
        assertEquals(asked + 1, driveRequests)
        assertEquals("wht", stubs.server.api.GetDriving.asked["tunnel"])
        assertTrue(steps.none { it.chtId == "CHT" })
        assertEquals(main.getString(R.string.route_search_drive_wht_short), driveRow(fab.mapFabDriveTunnelMarkerLayout)!![1])
        val tunnel = steps.indexOfFirst { it.chtId == "WHT" }
        pullUp(list)
        val name = { list.findViewHolderForAdapterPosition(tunnel)?.itemView?.findViewById<TextView>(R.id.search_result_item_drive_name_label) }
        dragInto(list, tap = false, find = name)
        assertEquals(steps[tunnel].name, name()!!.text.toString())
    }
    // endregion
}
