package com.galbefen

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import app.util2.UiHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.util.concurrent.TimeUnit

/** A route search saved with the route search page's bookmark button, run again from the bookmark page. */
@RunWith(RobolectricTestRunner::class)
class SavedRouteSearchTest : AppTest() {
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun walked() = StubServer.shared().served().count { it.startsWith("EMAPI getWalking3 ") }

    /** The origin's name, as the place popup named it. */
    private var origin = ""

    @After
    fun removeBookmark() {
        UiHelper.executeSql("DELETE FROM e_bookmark_route_search WHERE oName=?", arrayListOf(hashMapOf('s' to origin)))
    }

    @Test
    fun aSavedRouteSearchRunsAgainFromTheBookmarkPage() {
        Main.languageCode = "EN"
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = home.get()
        ShadowLooper.idleMainLooper()
        // Star Ferry set as origin from the home map's place popup (the route search page opens: back to
        // the map), Peking Road as destination; then the route search page's walking tab.
        origin = pickOnMap(main, 22.2938, 114.1686, R.string.long_press_dialog_set_origin)
        backKey(main)
        val dest = pickOnMap(main, 22.2975, 114.1722, R.string.long_press_dialog_set_dest)
        // The rides come first (the page's answers are read in the mode shown when they arrive).
        val rides = main.routeSearchView.resultListController.binding.listThree
        waitFor(15000, 50) { (rides.adapter?.itemCount ?: 0) > 0 }
        tapOnScreen(main.routeSearchView.searchFormController.binding.zoomC2View)
        val walk = main.routeSearchView.resultListController.binding.walkList
        waitFor(15000, 50) { (walk.adapter?.itemCount ?: 0) > 0 }
        // The header's bookmark button saves the search; back to the home page.
        tapOnScreen(main.routeSearchView.headerView.binding.zoomLabelView as View)
        backKey(main)

        // Other functions, the bookmark tile (it comes back to this screen with its mode), the saved search's row.
        tapOnScreen(main.currentView!!.findViewById(R.id.bottomMenu2))
        val functions = ShadowDialog.getLatestDialog().findViewById<GridLayout>(R.id.other_function_all_grid)
        tapOnScreen((0 until functions.childCount).map { functions.getChildAt(it) }
            .first { texts(it).contains(main.getString(R.string.shortcut_BOOKMARK)) }
            .findViewById(R.id.short_cut_btn))
        home.newIntent(shadowOf(main).nextStartedActivity)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val list = main.currentView!!.findViewById<RecyclerView>(R.id.my_bookmark_route_search_recycler_view)
        waitFor(15000, 50) { list.childCount > 0 }
        val row = (0 until list.childCount).map { list.getChildAt(it) }.single { texts(it).contains(origin) }
        // The row names both ends under their labels.
        assertEquals(listOf(main.getString(R.string.general_origin), origin, main.getString(R.string.general_destination), dest),
            texts(row).filter { it.isNotEmpty() })
        val searches = walked()
        // The row (taller than the window) tapped where it shows, once the screen settles: the middle of its part inside the window.
        settle()
        val shown = android.graphics.Rect()
        assertTrue("$row shows", row.isShown && row.getGlobalVisibleRect(shown) && shown.height() > 0)
        val t = android.os.SystemClock.uptimeMillis()
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
            row.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, action, shown.exactCenterX(), shown.exactCenterY(), 0))
        ShadowLooper.idleMainLooper()
        waitFor(15000, 50) { walked() > searches && (walk.adapter?.itemCount ?: 0) > 0 }

        // The route search page on screen, searching the saved places again on its walking tab.
        val page = main.routeSearchView.mainLayout.expandViewLinearView
        assertTrue(main.currentView === page && page.isShown)
        assertEquals("WALKING", main.routeSearchView.currentMenu)
        assertEquals(origin to dest, main.originName to main.destName)
        assertEquals(searches + 1, walked())
        assertTrue(walk.adapter!!.itemCount > 0)
    }
}
