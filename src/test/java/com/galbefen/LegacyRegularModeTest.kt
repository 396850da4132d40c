package com.galbefen

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.galbefen.map.MyMapActivity
import com.galbefen.map.MyMapActivityPort
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.galbefen.dao.OblaLioContent
import com.galbefen.ui.GalbefenSplashScreenActivity
import com.galbefen.ui.RouteInfoBusSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The legacy regular mode (GalbefenActivity → MyMapActivityPort), its route search on the map and its menu. */
@RunWith(RobolectricTestRunner::class)
class LegacyRegularModeTest : AppTest() {
    /** Runs the main looper until [done] holds (the legacy pages' requests answer on background threads). */
    private fun waitFor(done: () -> Boolean) {
        var tries = 0
        while (!done() && tries++ < 100) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
        assertTrue(done())
    }

    /** A finger's tap on the row [list] shows at [position], after drags of the list until the row's middle shows in it. */
    private fun tapRow(list: ListView, position: Int) {
        repeat(100) {
            ShadowLooper.idleMainLooper()
            val row = list.getChildAt(position - list.firstVisiblePosition)
            if (row != null && (row.top + row.bottom) / 2 in 0 until list.height) {
                tapOnScreen(row)
                // The list takes a quick tap as a click once the row's pressed state has shown.
                return ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
            }
            // A finger's drag of the list up by half its height, in steps.
            val at = IntArray(2).also { list.getLocationInWindow(it) }
            val (x, from) = at[0] + list.width / 2f to at[1] + list.height * 3 / 4f
            val t = android.os.SystemClock.uptimeMillis()
            for (step in 0..5) list.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 100L,
                when (step) { 0 -> android.view.MotionEvent.ACTION_DOWN; 5 -> android.view.MotionEvent.ACTION_UP; else -> android.view.MotionEvent.ACTION_MOVE },
                x, from - list.height / 2f * minOf(step, 4) / 4, 0))
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
        }
        throw AssertionError("row $position of $list not reached")
    }

    /** Taps the map's menu button on the screen, then the menu's item at [index] where its popup shows it. */
    private fun tapMenu(map: MyMapActivity, index: Int) {
        tapOnScreen(map.navMenuBtn)
        tapRow(ShadowPopupMenu.getLatestPopupMenu().menuListView, index)
    }

    /** What another app sends the legacy mode: two places and a password made from the call time. */
    private fun handOff(oLat: Double, oLon: Double, dLat: Double, dLon: Double): Intent {
        val calledTime = System.currentTimeMillis()
        return Intent(RuntimeEnvironment.getApplication(), GalbefenActivity::class.java)
            .putExtra("oName", "Star Ferry").putExtra("oLat", oLat).putExtra("oLon", oLon)
            .putExtra("dName", "Mody Road").putExtra("dLat", dLat).putExtra("dLon", dLon)
            .putExtra("lang", "EN").putExtra("calledTime", calledTime)
            .putExtra("password", MD5.toMD5(calledTime.toString() + "3904"))
    }

    /** The map GalbefenActivity opens, GalbefenActivity then paused behind it as the system does. */
    private fun mapOpenedBy(intent: Intent?): MyMapActivity {
        val regular = Robolectric.buildActivity(GalbefenActivity::class.java, intent).setup()
        val next = shadowOf(regular.get()).nextStartedActivity
        assertEquals(MyMapActivityPort::class.java.name, next.component!!.className)
        regular.pause()
        assertFalse(regular.get().showDialog.progressDialog.isShowing)
        return Robolectric.buildActivity(MyMapActivityPort::class.java, next).setup().get()
    }

    @Test
    fun handedRouteIsSearchedAndItsJourneysShownOnTheListAndMap() {
        val map = mapOpenedBy(handOff(22.2938, 114.1686, 22.2985, 114.1755))
        val markers = map.mapView.markers.toList()
        assertTrue(markers.any { it.markerType == 0 && it.title == "Star Ferry" && it.lon == 114.1686 })
        assertTrue(markers.any { it.markerType == 1 && it.title == "Mody Road" && it.lat == 22.2985 })

        // The journeys of getRouteSearchResult.php fill the list, the first one open; its stops
        // (getDetailMulti5.php) and its line are drawn on the map, and no loading dialog stays.
        waitFor { map.mapView.routeCount > 0 }
        val journeys = map.routeSearchResultsShown
        val list = map.routeSearchResultList
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(journeys.size, list.adapter.count)
        assertTrue(map.routeSearchResultList_numResult.text.contains(" ${journeys.size} "))
        assertTrue(inWindow(map.routeSearchResultList_numResult))
        assertTrue(journeys.any { it.legCount == 1 && it.routeSearchResultItems[0].getROUTE_NM() == "6" })
        val first = journeys[0].routeSearchResultItems[0]
        assertEquals(first.getFR_NM(), map.mapView.stops[0].name)
        assertTrue(map.mapView.markers.any { it.markerType == 16 })
        assertFalse(map.showDialog.progressDialog.isShowing)

        // Tapping another journey draws that one.
        val last = journeys.size - 1
        tapRow(list, last)
        waitFor { !map.showDialog.progressDialog.isShowing }
        assertEquals(last, map.routeSearchResultSelectedIndex)
        assertEquals(journeys[last].routeSearchResultItems[0].getFR_NM(), map.mapView.stops[0].name)
        assertEquals(journeys[last].legCount, map.mapView.routeCount)
    }

    @Test
    fun searchWithNoJourneySaysSo() {
        // Two ends far from every stop of the data.
        val map = mapOpenedBy(handOff(22.50, 114.40, 22.52, 114.42))
        waitFor { map.routeSearchResultsShown != null }
        assertEquals(0, map.routeSearchResultsShown.size)
        assertEquals(View.GONE, map.routeSearchResultList.visibility)
        assertEquals(0, map.mapView.routeCount)
        val prompt = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(map.getString(R.string.general_search_no_result), prompt.message.toString())
        assertFalse(map.showDialog.progressDialog.isShowing)
    }

    /** The map as a user from the legacy splash sees it (no route handed). */
    private fun mapFromSplash(): MyMapActivity {
        RuntimeEnvironment.getApplication().getSharedPreferences("td_hktransport", 0).edit().putInt("splashShown", 1).commit()
        val splash = Robolectric.buildActivity(GalbefenSplashScreenActivity::class.java).setup().get()
        return mapOpenedBy(shadowOf(splash).nextStartedActivity)
    }

    /** From the legacy splash to the map, whose menu button opens its pages: its route search and the mode picker. */
    @Test
    fun splashOpensTheMapWhoseMenuLeadsBackToTheModePicker() {
        val map = mapFromSplash()
        assertEquals("routeSearch", map.mapMode)

        tapOnScreen(map.navMenuBtn)
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(listOf(map.getString(R.string.nav_menu_route_search), map.getString(R.string.nav_menu_mode_select),
            map.getString(R.string.nav_menu_route_info), map.getString(R.string.nav_menu_traffic_data), map.getString(R.string.nav_menu_setting)),
            (0 until menu.menu.size()).map { menu.menu.getItem(it).title.toString() })
        tapRow(menu.menuListView, 1)
        assertEquals(ModeSelectActivity::class.java.name, shadowOf(map as Activity).nextStartedActivity.component!!.className)
        assertTrue(map.isFinishing)
    }

    /** From the splash: the two places typed in the panel are looked up (an unknown one says so) and the journeys between them searched. */
    @Test
    fun placesTypedInThePanelAreFoundAndTheirJourneysSearched() {
        val map = mapFromSplash()
        assertEquals(View.VISIBLE, map.odContainer.visibility)
        val search = map.findViewById<View>(R.id.od_search_btn)
        map.odContentAutoTV_o.setText("Nowhere at all")
        tapOnScreen(search)
        waitFor { !map.showDialog.progressDialog.isShowing }
        assertEquals(map.getString(R.string.general_search_no_result), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        map.odContentAutoTV_o.setText("Star Ferry Bus")
        map.odContentAutoTV_d.setText("mody")
        tapOnScreen(search)
        waitFor { map.mapView.routeCount > 0 }
        assertTrue(map.mapView.markers.any { it.markerType == 0 && it.lat == 22.2938 && it.lon == 114.1686 })
        assertTrue(map.mapView.markers.any { it.markerType == 1 && it.lat == 22.2985 && it.lon == 114.1755 })
        assertTrue(map.routeSearchResultsShown.any { it.routeSearchResultItems[0].getROUTE_NM() == "6" })
        assertEquals(View.VISIBLE, map.routeSearchResultList.visibility)
    }

    /** The map's menu opens the bus route search, whose search button asks getrouteinfo.php for the route typed. */
    @Test
    fun mapMenuOpensTheRouteInfoSearchWhichAsksForTheRouteTyped() {
        val map = mapFromSplash()
        tapMenu(map, 2)
        val next = shadowOf(map as Activity).nextStartedActivity
        val page = Robolectric.buildActivity(RouteInfoBusSearchActivity::class.java, next).setup().get()
        page.findViewById<EditText>(R.id.route_info_bus_search_keyword).setText("10")
        stubs.server.StubServer.shared().served().clear()
        tapOnScreen(page.findViewById(R.id.route_info_bus_search_submit))
        assertSame(page.showDialog.progressDialog, org.robolectric.shadows.ShadowDialog.getLatestDialog())
        waitFor { !page.showDialog.progressDialog.isShowing }
        assertEquals(listOf("getrouteinfo.php 200"), stubs.server.StubServer.shared().served().filter { it.startsWith("getrouteinfo") })
        assertNull(ShadowToast.getLatestToast())
    }

    /** The map's menu opens the traffic data: the news of getTrafficNews.php, a heading before each group, an item opening its page; its route search closes them. */
    @Test
    fun mapMenuOpensTheTrafficNews() {
        val map = mapFromSplash()
        tapMenu(map, 3)
        val list = map.findViewById<ListView>(R.id.traffic_news_list)
        waitFor { list.visibility == View.VISIBLE }
        assertFalse(map.showDialog.progressDialog.isShowing)
        val rows = (0 until list.adapter.count).map { list.adapter.getItem(it) as OblaLioContent }
        assertTrue(rows.size > 1 && rows[0].type == 1 && rows.any { it.type == 0 && it.title.isNotEmpty() })
        val item = rows.indexOfFirst { it.type == 0 }
        ShadowLooper.idleMainLooper()
        val title = list.getChildAt(item - list.firstVisiblePosition).findViewById<TextView>(R.id.traffic_news_item_title)
        assertEquals(rows[item].title, title.text.toString())
        assertTrue(inWindow(title))
        // A tap on the item opens its page.
        tapRow(list, item)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val page = shadowOf(map as Activity).nextStartedActivity
        assertEquals(rows.first { it.type == 0 }.link, page.getStringExtra("url"))

        // The menu's route search closes the news.
        tapMenu(map, 0)
        assertEquals(View.GONE, list.visibility)
        assertFalse(map.trafficDataHomeNewsOpened)
    }

    /** The map's menu opens the settings' language list; a tap on English stores it, closes the list and leads back to the mode picker. */
    @Test
    fun mapMenuSettingsSwitchTheLanguage() {
        val map = mapFromSplash()
        tapMenu(map, 4)
        assertEquals(View.VISIBLE, map.listboxSmallLayer.visibility)
        val list = map.listboxSmallList
        ShadowLooper.idleMainLooper()
        val english = list.getChildAt(1 - list.firstVisiblePosition).findViewById<TextView>(R.id.language_list_item_tv)
        assertEquals(map.getString(R.string.setting_lang_en), english.text.toString())
        assertTrue(inWindow(english))
        tapRow(list, 1)
        assertEquals("EN", Main.lang)
        assertEquals("EN", Common.getSharedPreferencesStr(map, "lang", ""))
        assertEquals(View.VISIBLE, list.adapter.getView(1, null, list).findViewById<View>(R.id.language_list_item_tick).visibility)
        assertEquals(View.GONE, map.listboxSmallLayer.visibility)
        assertFalse(map.showDialog.progressDialog.isShowing)
        assertEquals(ModeSelectActivity::class.java.name, shadowOf(map as Activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun savedGridPlacesGetTheirWgs84PositionBeforeTheMapOpens() {
        Main.db.populateBookmarkFromXml(Main.etDatabase, arrayOf(arrayOf("Office", "833000", "816500")))
        val regular = Robolectric.buildActivity(GalbefenActivity::class.java).setup().get()
        var next: Intent? = null
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            next = shadowOf(regular).nextStartedActivity
            if (next != null) break
            Thread.sleep(100)
        }
        assertNotNull(next)
        assertEquals(MyMapActivityPort::class.java.name, next!!.component!!.className)
        Main.etDatabase.readableDatabase.rawQuery("SELECT lon, lat, geocode FROM bookmark WHERE displayName=?", arrayOf("Office")).use {
            assertTrue(it.moveToFirst())
            assertEquals(114.145, it.getDouble(0), 0.001)
            assertEquals(22.287, it.getDouble(1), 0.001)
            assertEquals("", it.getString(2))
        }
    }
}
