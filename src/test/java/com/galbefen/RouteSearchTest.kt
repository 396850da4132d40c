package com.galbefen

import android.view.View
import app.routesearch.MapUpdateRunnable
import app.routesearch.RouteClickListener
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
import java.util.concurrent.TimeUnit

/**
 * Jobs 17, 19, 20, 21: the route search page's mode tabs (RouteClickListener) search between the
 * two ends the activity holds and fill that mode's result list from the server's answer.
 */
@RunWith(RobolectricTestRunner::class)
class RouteSearchTest : AppTest() {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        // The start's answers (config, shortcuts) come in before the first layout of the screen.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        main = controller.start().postCreate(null).resume().visible().get()
        ShadowLooper.idleMainLooper()
        // From the Star Ferry bus terminus to Yau Ma Tei (both on route 1 of the server's data).
        main.originName = "Star Ferry"; main.originLat = 22.2938; main.originLon = 114.1686
        main.destName = "Yau Ma Tei"; main.destLat = 22.312; main.destLon = 114.17
        // As the home page opens it: the page set up for where it came from. (It is not put on
        // the screen here: MainActivity's page container is a LinearLayout, while the page's
        // expand states give it FrameLayout params, which fails the first layout pass.)
        main.routeSearchView.navigateFrom("homeView")
    }

    /** Runs the main looper until [done] holds (the answers come on the network threads). */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            // The clock moves on too, so the requests the app posts with a delay are sent.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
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
        // Route 1 runs from the one end to the other.
        assertTrue(panel.busResultItems.any { it.routeNo == "1" })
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

    /** Job 21: the cycling layers load; with parking "on", the cycle parking layer gets the server's spaces and shows. */
    @Test
    fun cyclingLayersShowParking() {
        // The start's config request brings the POI date the cycling layers compare with.
        waitFor { Main.routeCache.containsKey("CYCLE_POI_LAST_UPDATE") }
        Main.cycleParkingMode = "on"
        val view = main.routeSearchView
        MapUpdateRunnable(view, 0).run()
        val parking = { view.markers.firstOrNull { it.type == "getCycParking" } }
        waitFor { (parking()?.markers?.size ?: 0) > 0 }
        assertTrue(parking()!!.markers.isNotEmpty())
    }
}
