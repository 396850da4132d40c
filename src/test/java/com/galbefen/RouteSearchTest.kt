package com.galbefen

import android.view.View
import app.routesearch.MapUpdateRunnable
import app.routesearch.RouteClickListener
import app.routesearch.RouteResultCallback
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/**
 * Jobs 17 to 21: the route search page's mode tabs (RouteClickListener) search between the
 * two ends the activity holds and fill that mode's result list from the server's answer.
 */
@RunWith(RobolectricTestRunner::class)
class RouteSearchTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { StubServer.shared() }
    }

    private lateinit var main: MainActivity

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // From the Star Ferry bus terminus to Yau Ma Tei (both on route 1 of the server's data).
        main.originName = "Star Ferry"; main.originLat = 22.2938; main.originLon = 114.1686
        main.destName = "Yau Ma Tei"; main.destLat = 22.312; main.destLon = 114.17
        MainActivity.showView(main, main.routeSearchView.createExpandView())
        ShadowLooper.idleMainLooper()
    }

    /** Runs the main looper until [done] holds (the answers come on the network threads). */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }

    private fun tab(kind: Int) = RouteClickListener(main.routeSearchView.searchFormController, kind).onClick(View(main))

    @Test
    fun rideTabListsJourneys() {
        tab(0)
        val panel = main.routeSearchView.resultListController
        waitFor { (panel.binding.listThree.adapter?.itemCount ?: 0) > 0 }
        assertEquals("RIDE", main.routeSearchView.currentMenu)
        assertEquals(View.VISIBLE, panel.binding.listThree.visibility)
        assertTrue(panel.binding.listThree.adapter!!.itemCount > 0)
        // Fastest first: the direct route 1.
        assertEquals("1", panel.busResultItems[0].routeNo)
    }

    /** Job 18: a tapped journey opens its itinerary, with the journey's time. */
    @Test
    fun rideResultOpensItsItinerary() {
        tab(0)
        val panel = main.routeSearchView.resultListController
        waitFor { panel.busResultItems.isNotEmpty() }
        val minutes = panel.rideResults[0].getInt("TOTAL_IMPED").toString()
        RouteResultCallback(panel, 0).invoke(panel.busResultItems[0])
        val detail = main.getRouteSearchP2PDetailView()
        val time = { detail.routeSearchP2PContentView.binding.routeSearchP2pDetailInfoTimeLabel.text.toString() }
        waitFor { time().contains(minutes) }
        assertTrue(time().contains(minutes))
    }

    @Test
    fun driveTabListsSteps() {
        tab(1)
        val panel = main.routeSearchView.resultListController
        waitFor { (panel.binding.driveList.adapter?.itemCount ?: 0) > 0 }
        assertEquals("DRIVE", main.routeSearchView.currentMenu)
        assertEquals(View.VISIBLE, panel.binding.driveList.visibility)
        assertTrue(panel.binding.driveList.adapter!!.itemCount > 0)
    }

    @Test
    fun walkingTabListsPoints() {
        tab(2)
        val panel = main.routeSearchView.resultListController
        waitFor { panel.walkResultItems.isNotEmpty() }
        assertEquals("WALKING", main.routeSearchView.currentMenu)
        assertEquals(View.VISIBLE, panel.binding.walkList.visibility)
        assertTrue(panel.walkResultItems.isNotEmpty())
    }

    @Test
    fun cyclingLayersShowParking() {
        Main.cycleParkingMode = "on"
        MapUpdateRunnable(main.routeSearchView, 0).run()
        val view = main.routeSearchView
        waitFor { view.markers.any { it.type == "getCycParking" && it.markers.isNotEmpty() } }
        assertTrue(view.markers.any { it.type == "getCycParking" && it.markers.isNotEmpty() })
    }
}
