package com.galbefen

import android.view.View
import app.net.ApiCaller
import app.util2.UiHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** MainActivity's pages, opened from the home screen's bottom menu; back returns. */
@RunWith(RobolectricTestRunner::class)
class MainPagesTest : AppTest() {
    /**
     * The user's language. The app's default, "XX" until one is chosen, names no column
     * of the transport database, whose route list then throws (SearchFieldView.loadRoutes).
     */
    @get:org.junit.Rule val english = InEnglish()

    /** Runs the main looper (layout passes included) for a while. */
    private fun idle(seconds: Long = 1) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)

    /** The button of the bottom menu on the page shown, tapped on the screen. */
    private fun tap(main: MainActivity, id: Int) {
        tapOnScreen(main.currentView!!.findViewById<View>(id))
        idle()
    }

    /** A view of the page shown, on screen. */
    private fun shown(main: MainActivity, id: Int): View {
        val view = main.currentView!!.findViewById<View>(id)
        assertNotNull(view)
        assertTrue(view.isShown)
        return view
    }

    @Test
    fun bottomMenuOpensEachPageAndBackReturns() {
        // The language the start page sets (the transport page's route lists read its columns).
        Main.languageCode = "EN"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertEquals("homeView", main.currentViewName)
        // The home panel pulled up by its handle covers the map and the menu; a tap on its handle brings them back.
        pullUpByHandle(main.homeView)
        assertTrue(!main.findViewById<View>(R.id.bottomMenu1).isShown && !main.homeView.map.mapView.isShown)
        tapHandle(main.homeView)
        idle()

        tap(main, R.id.bottomMenu1)
        assertEquals("oblaLioView", main.currentViewName)
        shown(main, R.id.traffic_news_incident_recycler_view)
        shown(main, R.id.traffic_news_menu_view)
        main.onBackPressed()
        idle()
        assertEquals("homeView", main.currentViewName)

        tap(main, R.id.bottomMenu3)
        assertEquals("nearbyTransportView", main.currentViewName)
        shown(main, R.id.nearby_search_buttonA)
        main.onBackPressed()
        idle()
        assertEquals("homeView", main.currentViewName)

        tap(main, R.id.bottomMenu4)
        assertEquals("liveTrafficConditionsView", main.currentViewName)
        shown(main, R.id.live_traffic_conditions_content_main_view)
        // No camera is bookmarked: the empty state names the snapshot tab.
        assertTrue(main.myLiveTrafficView.emptyText.text.contains(main.getString(R.string.live_traffic_snapshot)))
        // From this page's own menu to the news page; back comes here, then home.
        tap(main, R.id.bottomMenu1)
        assertEquals("oblaLioView", main.currentViewName)
        main.onBackPressed()
        assertEquals("liveTrafficConditionsView", main.currentViewName)
        main.onBackPressed()
        idle()
        assertEquals("homeView", main.currentViewName)

        // Other functions: the all-functions dialog over the home page.
        tap(main, R.id.bottomMenu2)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val grid = dialog.findViewById<androidx.gridlayout.widget.GridLayout>(R.id.other_function_all_grid)
        assertTrue(grid.childCount >= 6)
        assertEquals("homeView", main.currentViewName)
    }

    @Test
    fun settingsButtonOpensRowsThatStoreTheirSetting() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val description = main.getString(R.string.setting_header) + main.getString(R.string.talkback_button)
        val found = ArrayList<View>()
        main.currentView!!.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        tapOnScreen(found.single())
        idle()
        // The page's rows, each with its label.
        shown(main, R.id.setting_view_scroll_view)
        // Under the name the page gives (SettingView.viewName), which the announcement speaker's switch checks.
        assertEquals("settingView", main.currentViewName)
        assertEquals(main.getString(R.string.setting_lang), main.currentView!!.findViewById<android.widget.TextView>(R.id.setting_view_row_text).text)
        assertTrue(main.currentView!!.findViewById<View>(R.id.setting_view_row_layout).hasOnClickListeners())

        // The bus incidents switch turned: the setting changes and is stored.
        val before = Main.busIncidentEnable
        val switch = main.currentView!!.findViewById<android.widget.Switch>(R.id.setting_view_state_switch)
        assertEquals(before, switch.isChecked)
        tapOnScreen(switch)
        assertEquals(!before, Main.busIncidentEnable)
        assertEquals(!before, UiHelper.getSharedPreferencesBoolean(main, "busIncidentEnable", before))
        assertEquals(!before, switch.isChecked)

        // The language row opens the language page.
        tapOnScreen(main.currentView!!.findViewById<View>(R.id.setting_view_row_layout))
        assertEquals("SettingLangView", main.currentViewName)
    }

    /** Runs the main looper until done or 15 s have passed (the server's answers come on other threads). */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    /** The home map draws the stub's tiles, its weather chip the stub's temperature, its menu the notices. */
    @Test
    fun homeMapShowsTilesWeatherAndNotices() {
        // A morning hour, when both of the stub's notices are in force.
        System.setProperty("stub.clock", "2026-01-05T08:00")
        try { homeMap() } finally { System.clearProperty("stub.clock") }
    }

    private fun homeMap() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val map = main.homeView.map.mapView as com.galbefen.map.MwyMapView
        val weather = main.currentView!!.findViewById<android.widget.TextView>(R.id.incidents_label)
        val notices = main.homeView.bottomNav.mainLayout.tenthRow
        waitFor { map.baseTiles.isNotEmpty() && weather.text.endsWith("°") && notices.childCount > 0 }

        // The land tiles of the map's zoom, from the stub's tile server.
        assertTrue(map.baseTiles.isNotEmpty())
        assertTrue(stubs.server.StubServer.shared().served().any { it.startsWith("map/land/${MainActivity.mapZoom}/") && it.endsWith(" 200") })

        // The weather chip: the temperature the stub computes for the map's centre.
        val answer = java.util.concurrent.atomic.AtomicReference<String>()
        val params = org.json.JSONObject().put("lang", Main.languageCode).put("lat", MainActivity.latitude).put("lon", MainActivity.longitude)
        ApiCaller.sendRequest(main, Main.hkeServerUrl, "getWeather", params) { result: Any? -> answer.set(result as String) }
        waitFor { answer.get() != null }
        assertTrue(weather.isShown)
        assertEquals(org.json.JSONObject(answer.get()).getString("TEMPERATURE") + "°", weather.text.toString())

        // The notice banner above the bottom menu: one line per notice of getMapViewNotice.
        assertTrue(notices.isShown)
        assertEquals(2, notices.childCount)
        assertTrue((notices.getChildAt(0) as android.widget.TextView).text.isNotEmpty())
    }
    /**
     * The home map's button panel is on the home map. Back from a page of the other functions
     * (the SBT web page) to home, the home reloads and moves its map to the district, whose name the
     * panel's label then shows.
     */
    @Test
    fun homeMapShowsItsDistrictAfterTheMove() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = home.get()
        idle()
        val label = main.homeView.binding.districtLabel
        assertEquals("", label.text.toString())
        tap(main, R.id.bottomMenu2)
        tapTile(home, ShadowDialog.getLatestDialog().window!!.decorView, main.getString(R.string.shortcut_sbt))
        idle()
        assertEquals("sbtWebView", main.currentViewName)
        tapOnScreen(main.currentView!!.findViewById<View>(R.id.header_left_btn))
        idle()
        assertEquals("homeView", main.currentViewName)
        assertTrue(label.isShown)
        assertEquals(main.getString(R.string.district_all), label.text.toString())
    }
}
