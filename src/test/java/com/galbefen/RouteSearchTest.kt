package com.galbefen

import android.content.Intent
import app.cycle.cycleTrack
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * From the home screen: a point long-pressed on the home map set as origin, another
 * as destination; the route page stays with its ride results, its tabs switch the mode, a ride
 * row opens its itinerary. The cycle route search from its shortcut.
 */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class RouteSearchTest : AppTest() {
    override val inServiceHours = true
    private lateinit var main: MainActivity

    private lateinit var home: org.robolectric.android.controller.ActivityController<MainActivity>

    @Before
    fun start() {
        home = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = home.get()
        ShadowLooper.idleMainLooper()
    }

    private fun waitFor(done: () -> Boolean) = waitFor(15000, 50, done)

    private val routePage: View get() = main.routeSearchView.mainLayout.expandViewLinearView
    private val results get() = main.routeSearchView.resultListController.binding

    /** From the Star Ferry bus terminus to Yau Ma Tei (both on route 1 of the server's data). */
    private fun planFromHomeMap() {
        pickOnMap(main, 22.2938, 114.1686, R.string.long_press_dialog_set_origin)
        assertSame(routePage, main.currentView)
        backKey(main)
        assertEquals("homeView", main.currentViewName)
        pickOnMap(main, 22.312, 114.17, R.string.long_press_dialog_set_dest)
    }

    /** The rows a result list shows on the page, once its answer is in (the list shown, with a height). */
    private fun rows(list: RecyclerView): List<View> {
        waitFor { (list.adapter?.itemCount ?: 0) > 0 && list.isShown && list.height > 0 && list.childCount > 0 }
        assertTrue("$list shown", list.isShown && list.height > 0)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Once [list]'s answer is in: a walking or drive search leaves the panel partly open (its header
     * strip at the bottom), and a finger drags its header up to open it on the list.
     */
    private fun pullUp(list: RecyclerView) {
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        dragMiddle(routePage.findViewById(R.id.expand_view_linear_header_view), 0f, -300f, main.window.decorView)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /** The [n]th row of [list], dragged into view as a finger scrolls the list, tapped where it shows. */
    private fun tapRow(list: RecyclerView, n: Int) = dragInto(list) { list.findViewHolderForAdapterPosition(n)?.itemView }

    @Test
    fun originAndDestinationFromTheMapListRides() {
        planFromHomeMap()
        assertSame(routePage, main.currentView)
        assertEquals("RIDE", main.routeSearchView.currentMenu)
        // No include point: its label and close button are hidden with its row.
        assertTrue(!routePage.findViewById<View>(R.id.route_search_include_point_label).isShown)
        val ride = rows(results.listThree)
        assertTrue(ride.isNotEmpty())
        // Each row: its first leg's route, then its minutes and fare.
        val first = ride[0]
        assertTrue(first.findViewById<TextView>(R.id.search_result_item_p2p_leg1_label).text.isNotEmpty())
        assertTrue(first.findViewById<TextView>(R.id.search_result_item_p2p_footer_label).text.contains("$"))
        assertTrue(main.routeSearchView.resultListController.busResultItems.any { it.eta == "1" || it.mtrRouteId == "1" })
        // Every journey is reached as a finger scrolls the list: the last one tapped opens its itinerary.
        tapRow(results.listThree, results.listThree.adapter!!.itemCount - 1)
        waitFor { main.currentView === main.getRouteSearchP2PDetailView().mainLayout.expandViewLinearView }
        assertSame(main.getRouteSearchP2PDetailView().mainLayout.expandViewLinearView, main.currentView)
    }

    /** The origin's name, tapped, opens the quick search on it, searched as a typed keyword is: the stops of that name. */
    @Test
    fun originNameOpensTheQuickSearchOnIt() {
        waitFor { Main.transportDatabase != null }
        planFromHomeMap()
        tapOnScreen(main.routeSearchView.searchFormController.binding.zoomS4View)
        val search = main.getQuickSearchDialog()
        assertTrue(search.dialog.isShowing)
        waitFor { search.busSearchResults.isNotEmpty() }
        assertTrue(search.quickSearchKeywordView.isShown && search.busSearchResults.isNotEmpty())
    }

    /** A ride row (the rail one) opens its itinerary with its legs, their stops and times. */
    @Test
    fun rideRowOpensItsItinerary() {
        Main.languageCode = "EN"
        planFromHomeMap()
        val ride = rows(results.listThree)
        assertTrue(ride.isNotEmpty())
        tapRow(results.listThree, main.routeSearchView.resultListController.busResultItems.indexOfFirst { it.hasEta == "MTR" })
        val detail = main.getRouteSearchP2PDetailView()
        waitFor { main.currentView === detail.mainLayout.expandViewLinearView }
        assertSame(detail.mainLayout.expandViewLinearView, main.currentView)
        val content = detail.routeSearchP2PContentView.binding
        // The page of that journey: its time and its legs.
        assertTrue(detail.totalImpedance.isNotEmpty())
        assertTrue(detail.routeArray.length() > 0)
        assertTrue(content.rootView.parent != null)
        // Its ends' menus are named.
        for (menu in listOf(content.routeSearchP2pDetailOriMenuView, content.routeSearchP2pDetailDestMenuView)) assertEquals(listOf(main.getString(R.string.general_more_details)), texts(menu))
        // The journey scrolls in its sheet: its destination's "More details", after the legs, comes inside the window.
        dragTo(content.routeSearchP2pDetailNestedScrollView, content.routeSearchP2pDetailDestMenuView, tap = false)
        dragTo(content.routeSearchP2pDetailNestedScrollView.also { it.scrollTo(0, 0) }, content.routeSearchP2pDetailInfoLeg1ExpandImgView, tap = false)
        // The sheet and its first leg's stop list take the window's width.
        assertEquals(listOf(main.window.decorView.width, main.window.decorView.width), listOf(content.routeSearchP2pDetailNestedScrollView.width, content.routeSearchP2pDetailShrinkLeg1RecyclerView.width))
        // Its first leg labelled (the walks' and legs' labels are set once every walk has come).
        waitFor { content.routeSearchP2pDetailInfoLeg1Label.text.isNotEmpty() }
        assertEquals(detail.legInfoList[0]["Name"], content.routeSearchP2pDetailInfoLeg1Label.text.toString())
        // A leg the journey lacks is hidden with its menu (whose tap crashed).
        for ((n, menu) in listOf(2 to R.id.route_search_p2p_detail_info_leg2_menu_img_view, 3 to R.id.route_search_p2p_detail_info_leg3_menu_img_view))
            assertEquals(detail.routeArray.length() >= n, main.currentView!!.findViewById<View>(menu).isShown)
        // A tap on the leg's expand button opens its full stop list in place of the short one.
        // (The labels set since may have moved it: the sheet dragged to it again.)
        dragTo(content.routeSearchP2pDetailNestedScrollView.also { it.scrollTo(0, 0) }, content.routeSearchP2pDetailInfoLeg1ExpandImgView)
        waitFor(3000, 50) { content.routeSearchP2pDetailExpandLeg1RecyclerView.isShown && !content.routeSearchP2pDetailShrinkLeg1RecyclerView.isShown }
        assertTrue(content.routeSearchP2pDetailExpandLeg1RecyclerView.isShown && !content.routeSearchP2pDetailShrinkLeg1RecyclerView.isShown)
        // Its stops, numbered: "A1.Tsim Sha Tsui", ...
        assertTrue(rows(content.routeSearchP2pDetailExpandLeg1RecyclerView).flatMap { texts(it) }.count { it.matches(Regex("A\\d+\\..+")) } >= 2)
        // The leg's next trains (getEta) in place of its progress bar.
        waitFor { content.routeSearchP2pDetailInfoLeg1EtaLabel.text.isNotEmpty() }
        assertTrue(content.routeSearchP2pDetailInfoLeg1EtaLabel.text.contains(Regex("\\d\\d:\\d\\d")))
    }

    /** A ride by minibus, then MTR: its minibus leg's info button shows the minibus information; its "More" opens the leg's page, which the server answers. */
    @Test
    fun minibusLegShowsItsInfoAndOpensItsPage() {
        Main.languageCode = "EN"
        planFromHomeMap()
        rows(results.listThree)
        tapRow(results.listThree, main.routeSearchView.resultListController.busResultItems.indexOfFirst { it.hasEta == "GMB" })
        val detail = main.getRouteSearchP2PDetailView()
        waitFor { main.currentView === detail.mainLayout.expandViewLinearView }
        val content = detail.routeSearchP2PContentView.binding
        waitFor { content.routeSearchP2pDetailInfoLeg1Label.text.isNotEmpty() }
        dragInto(content.routeSearchP2pDetailNestedScrollView) { content.routeSearchP2pDetailInfoLeg1GmbInfo }
        val info = ShadowDialog.getLatestDialog()
        assertTrue(info.isShowing)
        assertEquals(main.getString(R.string.route_detail_gmb_info), info.findViewById<TextView>(R.id.general_dialog_message).text.toString())
        tapOnScreen(info.findViewById(R.id.general_dialog_close))
        dragInto(content.routeSearchP2pDetailNestedScrollView) { main.currentView!!.findViewById(R.id.route_search_p2p_detail_info_leg1_menu_img_view) }
        val page = org.robolectric.Shadows.shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(stubs.server.StubServer.shared().baseUrl() + "web/route/GMB/6?lang=EN", page.dataString)
        assertEquals(200, (java.net.URL(page.dataString).openConnection() as java.net.HttpURLConnection).responseCode)
    }

    /** The walking tab searches on foot; its rows bind with their icons. */
    @Test
    fun walkingTabListsStepsWithIcons() {
        planFromHomeMap()
        rows(results.listThree)
        tapOnScreen(routePage.findViewById(R.id.route_search_menu_walk))
        assertEquals("WALKING", main.routeSearchView.currentMenu)
        pullUp(results.walkList)
        val walk = rows(results.walkList)
        assertTrue(walk.isNotEmpty())
        assertTrue(walk.all { it.findViewById<android.widget.ImageView>(R.id.route_search_walking_direction_img).drawable != null })
        // The start's menu opens the actions of the start, under its name.
        dragInto(results.walkList) { results.walkList.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.route_search_walking_menu_img_view) }
        val actions = ShadowDialog.getLatestDialog()
        assertEquals(main.originName, actions.findViewById<TextView>(R.id.bottom_action_dialog_title_label).text.toString())
        tapOnScreen(actions.findViewById(R.id.bottom_action_dialog_close_view))
        // The steps the answer marks (a narrow pavement with obstacles, a level crossing, ...) show their warning icons.
        val warnings = listOf(R.id.route_search_walking_slopes_img, R.id.route_search_walking_narrow_img, R.id.route_search_walking_stair_img,
            R.id.route_search_walking_crossing_img, R.id.route_search_walking_escalator_img, R.id.route_search_walking_obstacles_img,
            R.id.route_search_walking_nodropkerb_img, R.id.route_search_walking_rail_img, R.id.route_search_walking_no_light_img)
        // (The list, dragged on, brings each step inside the window.)
        val list = results.walkList
        assertTrue((0 until list.adapter!!.itemCount).any { n ->
            dragInto(list, tap = false) { list.findViewHolderForAdapterPosition(n)?.itemView }
            val row = list.findViewHolderForAdapterPosition(n)!!.itemView
            warnings.any { row.findViewById<View>(it).visibility == View.VISIBLE }
        })
    }

    /** The ride searches the page has asked the server for. */
    private fun rideSearches() = stubs.server.StubServer.shared().served().count { it.startsWith("EMAPI getRouteSearchResult4") }

    /** After a tap that searches again: the next ride answer listed (the journeys read anew); the request it answered. */
    private fun nextRides(asked: Int, before: List<org.json.JSONObject>): org.json.JSONObject {
        val panel = main.routeSearchView.resultListController
        waitFor { rideSearches() > asked && panel.rideResults.isNotEmpty() && panel.rideResults[0] !== before[0] }
        assertTrue(rideSearches() > asked && panel.rideResults[0] !== before[0])
        return panel.busRouteJson
    }

    /** The first leg's departure of each ride listed, as "HH:mm". */
    private fun departures() = main.routeSearchView.resultListController.rideResults.map { it.getJSONArray("ROUTES").getJSONObject(0).getString("DEPART_TIME") }

    /**
     * The ride strip's option button opens the ride options sheet with the stored choices marked; a
     * choice left as it was sends no new search, while another order or a shorter walk searches again with it,
     * and the list changes.
     */
    @Test
    fun rideOptionsSheetSearchesAgainWithTheChangedOptions() {
        planFromHomeMap()
        rows(results.listThree)
        val panel = main.routeSearchView.resultListController
        assertTrue(panel.rideResults.any { it.getString("MIX_MODE").contains("MTR") })
        fun openSheet(): android.app.Dialog {
            tapOnScreen(panel.binding.routeModeLayout.findViewById(R.id.search_field_option_view))
            return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
        }
        fun tapRow(sheet: android.app.Dialog, row: Int) = dragTo(sheet.findViewById(R.id.set_ride_option_scroll_view), sheet.findViewById(row))
        fun marked(sheet: android.app.Dialog, label: Int) = sheet.findViewById<TextView>(label).contentDescription.startsWith(main.getString(R.string.talkback_selected))
        var sheet = openSheet()
        // The stored choices: normal walking, fastest first.
        assertTrue(marked(sheet, R.id.set_ride_option_walk_label_1) && !marked(sheet, R.id.set_ride_option_walk_label_2))
        assertTrue(marked(sheet, R.id.set_ride_option_sort_label_3) && !marked(sheet, R.id.set_ride_option_sort_label_2))
        // The walk row already chosen, then the close button: no new search.
        val asked = rideSearches()
        tapRow(sheet, R.id.set_ride_option_walk_radio_view1)
        tapOnScreen(sheet.findViewById(R.id.set_ride_option_close_view))
        waitFor(2000, 50) { rideSearches() > asked }
        assertTrue(!sheet.isShowing)
        assertEquals(asked, rideSearches())
        // The lowest fare first: marked at once, searched for on closing; the cheapest then comes first (the fastest did not).
        var before = panel.rideResults.toList()
        assertTrue(before.map { it.getDouble("PRICE") } != before.map { it.getDouble("PRICE") }.sorted())
        sheet = openSheet()
        tapRow(sheet, R.id.set_ride_option_sort_radio_view2)
        assertTrue(marked(sheet, R.id.set_ride_option_sort_label_2) && !marked(sheet, R.id.set_ride_option_sort_label_3))
        tapOnScreen(sheet.findViewById(R.id.set_ride_option_close_view))
        assertEquals("1", nextRides(asked, before).getString("rideOrder"))
        val fares = panel.rideResults.map { it.getDouble("PRICE") }
        assertEquals(fares.sorted(), fares)
        // The list shows the new answer (its rows, as many as the window holds).
        assertTrue(rows(results.listThree).isNotEmpty() && results.listThree.adapter!!.itemCount == panel.rideResults.size)
        // Shorter walks, the sheet closed by the back key: no rail journey (its station is too far).
        before = panel.rideResults.toList()
        val askedAgain = rideSearches()
        sheet = openSheet()
        tapRow(sheet, R.id.set_ride_option_walk_radio_view2)
        for (action in listOf(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP)) sheet.dispatchKeyEvent(android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK))
        assertTrue(!sheet.isShowing)
        assertEquals("1", nextRides(askedAgain, before).getString("rideWalk"))
        assertTrue(panel.rideResults.none { it.getString("MIX_MODE").contains("MTR") })
    }

    /**
     * The ride strip's depart row opens the departure time sheet ("now" marked); an hour later
     * searches again for journeys leaving an hour later, and the drive tab then asks for that time too.
     */
    @Test
    fun departRowSearchesForLaterJourneys() {
        planFromHomeMap()
        rows(results.listThree)
        val panel = main.routeSearchView.resultListController
        val before = panel.rideResults.toList()
        val first = departures().minOrNull()!!
        val asked = rideSearches()
        tapOnScreen(panel.binding.routeModeLayout.getChildAt(0))
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing && sheet.findViewById<View>(R.id.depart_time_now_img).visibility == View.VISIBLE)
        tapOnScreen(sheet.findViewById(R.id.depart_time_60_view))
        assertTrue(!sheet.isShowing)
        val request = nextRides(asked, before)
        assertEquals(60, request.getInt("departTimeOffset"))
        // Every journey leaves at least 45 minutes after the first one leaving now did (the stub's clock stands still).
        assertTrue(departures().all { java.time.Duration.between(java.time.LocalTime.parse(first), java.time.LocalTime.parse(it)).toMinutes() >= 45 })
        // The depart row names the time chosen.
        assertTrue(texts(panel.binding.routeModeLayout).contains("60 " + main.getString(R.string.route_search_depart_mins)))
        // The drive asks for the same time.
        tapOnScreen(routePage.findViewById(R.id.route_search_menu_drive))
        pullUp(results.driveList)
        assertTrue(rows(results.driveList).isNotEmpty())
        assertTrue(panel.alternativeRoutes.single().startsWith("getDriving|") && org.json.JSONObject(panel.alternativeRoutes.single().substringAfter("|")).getInt("departTimeOffset") == 60)
    }

    /**
     * The departure time sheet's last row opens the day and time sheet; Monday from its list of days and
     * 17:45 from its time picker, then its close button, search again for journeys leaving then.
     */
    @Test
    fun dayAndTimeSheetSearchesForThatDayAndTime() {
        planFromHomeMap()
        rows(results.listThree)
        val panel = main.routeSearchView.resultListController
        val before = panel.rideResults.toList()
        val asked = rideSearches()
        tapOnScreen(panel.binding.routeModeLayout.getChildAt(0))
        // The sheet's last row, under its rows' scrolled part.
        val depart = ShadowDialog.getLatestDialog()
        dragTo(depart.findViewById<View>(R.id.depart_time_day_view).parent.parent as View, depart.findViewById(R.id.depart_time_day_view))
        val sheet = ShadowDialog.getLatestDialog()
        val week = sheet.findViewById<TextView>(R.id.set_time_week_label)
        val time = sheet.findViewById<TextView>(R.id.set_time_time_label)
        tapOnScreen(week)
        // Monday, the list's second row, tapped where it shows.
        val days = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().listView
        waitFor { days.childCount > 1 }
        tapOnScreen(days.getChildAt(1))
        // A list row's click comes once its pressed state has shown.
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getPressedStateDuration().toLong(), TimeUnit.MILLISECONDS)
        assertEquals(main.getString(R.string.route_search_ride_option_monday), week.text.toString())
        tapOnScreen(time)
        val picker = ShadowDialog.getLatestDialog() as android.app.TimePickerDialog
        picker.updateTime(17, 45)
        tapOnScreen(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        assertEquals("17:45", time.text.toString())
        assertEquals(0, rideSearches() - asked)
        tapOnScreen(sheet.findViewById(R.id.set_time_close))
        val request = nextRides(asked, before)
        assertEquals("1", request.getString("searchWeekday"))
        assertEquals("1745", request.getString("searchTime"))
        assertTrue(departures().all { it >= "17:45" })
    }

    /** The departure time and ride options chosen stay in Main across the sandbox's tests: now, fastest first and normal walking again. */
    @org.junit.After
    fun departNowAgain() { Main.departTimeOffset = 0; Main.rideOrder = "2"; Main.rideWalk = "0" }

    /** The drive tab searches by car; its page lays out with the panel's cover, and its rows name the roads. */
    @Test
    fun driveTabListsDriveRoutes() {
        planFromHomeMap()
        rows(results.listThree)
        // The mode tabs are named.
        assertEquals(main.getString(R.string.route_search_mode_drive), routePage.findViewById<TextView>(R.id.route_search_menu_drive_label).text.toString())
        tapOnScreen(routePage.findViewById(R.id.route_search_menu_drive))
        assertEquals("DRIVE", main.routeSearchView.currentMenu)
        waitFor { (results.driveList.adapter?.itemCount ?: 0) > 0 }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // With the panel partly open: its depart row shows on the map; no tunnel row on a drive that stays in Kowloon.
        val fab = main.routeSearchView.mapPointPopup.mainLayout
        assertTrue(fab.mapFabDriveDepartMarkerLayout.visibility == View.VISIBLE && fab.mapFabDriveDepartMarkerLayout.childCount == 1)
        assertEquals(View.GONE, fab.mapFabDriveTunnelMarkerLayout.visibility)
        pullUp(results.driveList)
        val drive = rows(results.driveList)
        assertTrue(drive.isNotEmpty())
        assertTrue(drive[0].findViewById<TextView>(R.id.search_result_item_drive_name_label).text.isNotEmpty())
        // The page measures and lays out in drive mode (the cover sized by the panel's state).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(routePage.isLaidOut && routePage.height > 0)
        // Pulled up, the list hides the form and mode tabs; its handle brings the panel down to them: walking is chosen.
        assertTrue(!routePage.findViewById<View>(R.id.route_search_menu_walk).isShown)
        tapHandle(main.routeSearchView)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The reverse button drives the other way: the drive layers hold that route's line alone, not the first one's too.
        val panel = main.routeSearchView.resultListController
        val first = results.driveList.adapter
        assertEquals(1, panel.driveLineList.segments.size)
        tapOnScreen(routePage.findViewById(R.id.route_search_reverse_view))
        waitFor { results.driveList.adapter.let { it != null && it !== first } }
        assertEquals(listOf(1, 1), listOf(panel.driveLineList.segments.size, panel.driveLineBoderList.segments.size))
        tapOnScreen(routePage.findViewById(R.id.route_search_menu_walk))
        assertEquals("WALKING", main.routeSearchView.currentMenu)
    }

    /** Only one end set: each tab says the ends are wanted, over the page's map; the other end set on that map, the journeys are listed. */
    @Test
    fun originAloneListsOnceTheDestinationIsSetOnItsMap() {
        pickOnMap(main, 22.2938, 114.1686, R.string.long_press_dialog_set_origin)
        assertSame(routePage, main.currentView)
        for (tab in listOf(R.id.route_search_menu_drive, R.id.route_search_menu_walk, R.id.route_search_menu_ride)) {
            tapOnScreen(routePage.findViewById(tab))
            assertTrue(results.messageLabel.isShown && !results.listThree.isShown && main.routeSearchView.mapFragment.mapView.isShown)
            assertEquals(main.getString(R.string.route_search_no_input), results.messageLabel.text.toString())
        }
        pickOnMap(main, 22.312, 114.17, R.string.long_press_dialog_set_dest, main.routeSearchView.mapFragment)
        assertTrue(rows(results.listThree).isNotEmpty() && !results.messageLabel.isShown)
    }

    /** The cycling tile of the other functions (the bottom menu's More); its intent comes back to this screen, as the system delivers it. */
    private fun openCyclingPage() {
        tapOnScreen(main.currentView!!.findViewById(R.id.bottomMenu2))
        val grid = ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(R.id.other_function_all_grid)
        tapOnScreen((0 until grid.childCount).map { grid.getChildAt(it) }
            .first { texts(it).contains(main.getString(R.string.shortcut_CYCROUTESEARCH)) }
            .findViewById(R.id.short_cut_btn))
        home.newIntent(org.robolectric.Shadows.shadowOf(main).nextStartedActivity)
        ShadowLooper.idleMainLooper()
    }

    /** The cycle route search shortcut opens the cycling page with its tracks and cycle parking on the map. */
    @Test
    fun cyclingShortcutShowsTracks() {
        openCyclingPage()
        ShadowLooper.idleMainLooper()
        val cycling = main.cyclingView
        // (The tracks may be kept from an earlier test: the district tabs come with the page's own load.)
        waitFor { cycleTrack.segments.isNotEmpty() && main.currentView.let { it != null && texts(it).containsAll(listOf("Yau Tsim Mong", "Wan Chai")) } }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The cycling page, its district tabs, and the tracks (getCycLine) drawn on its map.
        assertEquals("cyclingView", main.currentViewName)
        assertSame(cycling.rootView(), main.currentView)
        assertTrue(texts(main.currentView!!).containsAll(listOf("Yau Tsim Mong", "Wan Chai")))
        val track = cycling.map.mapView.lines.single { it.type == cycleTrack.type }
        assertTrue(track.segments.isNotEmpty() && cycling.map.mapView.lineTypeEnabled[track.type] == true)
        // The cycle parking spaces (getCycParking), drawn when their answer comes.
        waitFor { cycling.map.mapView.markers.any { it.type == "getCycParking" && it.markers.isNotEmpty() } }
        assertTrue(cycling.map.mapView.markers.any { it.type == "getCycParking" && it.markers.isNotEmpty() })
        // The map takes the page's width and the room under the tabs, no dialog over it; a parking space touched where it is drawn opens its actions.
        val map = cycling.map.mapView
        assertTrue(map.isShown && map.width == main.window.decorView.width && map.height > main.window.decorView.height / 4)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        val parking = map.markers.first { it.type == "getCycParking" }.markers[0]
        cycling.map.moveToZoom(parking.latitude, parking.longitude, 17)
        waitFor { map.onScreenMarkers.any { it.first.type == "getCycParking" } }
        tapMarker(map, type = "getCycParking")
        val actions = ShadowDialog.getLatestDialog()
        assertTrue(actions.isShowing && actions.findViewById<View>(R.id.bottom_action_dialog_close_view).isShown)
        tapOnScreen(actions.findViewById(R.id.bottom_action_dialog_close_view))
        // The notice, tapped on the screen, opens the cycling information page (getCycUrl) in the browser.
        tapOnScreen(main.findViewById(R.id.cyclingNoticeContainer))
        waitFor { org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertTrue(org.robolectric.Shadows.shadowOf(main).nextStartedActivity.data.toString().contains("cycling"))
    }

    /** On the cycling page the filter's cycle parking switch (on at first) hides the parking spaces on the map and shows them again. */
    @Test
    fun cyclingFilterSwitchesCycleParking() {
        openCyclingPage()
        val cycling = main.cyclingView
        waitFor { cycling.markers.any { it.type == "getCycParking" && it.markers.isNotEmpty() } }
        val map = cycling.map.mapView
        // The filter (the header's right button), its cycle parking switch, then its close button.
        fun switchParking(): Boolean {
            tapOnScreen(cycling.newHeaderView.binding.zoomLabelView)
            val filter = ShadowDialog.getLatestDialog()
            val row = views(filter.window!!.decorView).filterIsInstance<android.widget.LinearLayout>()
                .first { r -> texts(r).contains(main.getString(R.string.cycling_parking_space)) && views(r).count { it is android.widget.Switch } == 1 }
            val switch = views(row).filterIsInstance<android.widget.Switch>().single()
            tapOnScreen(switch)
            tapOnScreen(filter.findViewById(R.id.nearby_type_close_view))
            ShadowLooper.idleMainLooper()
            assertTrue(!filter.isShowing && map.markers.any { it.type == "getCycParking" && it.markers.isNotEmpty() })
            return switch.isChecked
        }
        assertEquals(false, switchParking())
        assertEquals(false, map.markerTypeEnabled["getCycParking"])
        assertEquals(true, switchParking())
        assertEquals(true, map.markerTypeEnabled["getCycParking"])
    }

    /** The cycling shortcut, then the cycling page's route search button: the planner in cycling mode. */
    private fun openCyclingPlanner() {
        openCyclingPage()
        waitFor { main.currentViewName == "cyclingView" }
        val search = main.getString(R.string.route_search) + main.getString(R.string.talkback_button)
        tapOnScreen(views(main.currentView!!).first { it.contentDescription == search })
        assertEquals("CYCLING", main.routeSearchView.currentMenu)
        // The panel left partly open by the cycling mode, the map and its shortcuts over it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /** The cycling planner's cycling hub toggle turned on shows the hubs on the planner's map. */
    @Test
    fun cyclingPlannerHubToggleShowsHubs() {
        openCyclingPlanner()
        tapOnScreen(views(main.window.decorView).first { it.contentDescription == main.getString(R.string.cycling_hub) })
        val map = main.routeSearchView.mapFragment.mapView
        fun hubs() = map.markers.filter { it.type == "cycleHubs" && map.markerTypeEnabled[it.type] == true }.flatMap { it.markers }
        waitFor { hubs().isNotEmpty() }
        assertTrue(hubs().isNotEmpty())
    }

    /** A point long-pressed on the cycling planner's map, named by its popup, is set as the destination. */
    @Test
    fun cyclingPlannerLongPressSetsDestination() {
        openCyclingPlanner()
        val name = pickOnMap(main, 22.312, 114.17, R.string.long_press_dialog_set_dest, main.routeSearchView.mapFragment)
        assertEquals(name, main.destName)
        assertEquals(22.312, main.destLat, 1e-3)
    }


    private fun texts(v: View): List<String> =
        if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else if (v is TextView) listOf(v.text.toString()) else emptyList()
}
