package com.galbefen

import android.view.View
import app.util2.UiHelper
import androidx.recyclerview.widget.RecyclerView
import app.model.CategoryItem
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/** Job 50: the way finder lists getPoiCat's way-finder categories; a category tapped lists its places with walking distances. */
@RunWith(RobolectricTestRunner::class)
class WayFinderTest : AppTest() {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun categoryTappedListsItsPlaces() {
        // The home shortcut, as the app opens it (UiHelper.openShortcut starts MainActivity with it).
        UiHelper.openShortcut(main, "way_finder")
        main = Robolectric.buildActivity(MainActivity::class.java, Shadows.shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)
        val finder = main.wayFinderController
        assertSame(finder.getWayFinderView(), main.currentView)
        waitFor { finder.categoryItems.isNotEmpty() }
        val list = finder.wayFinderLayout.f as RecyclerView
        assertTrue(finder.categoryItems.isNotEmpty())
        assertEquals(finder.categoryItems.size, list.adapter!!.itemCount)

        // A category with no map of its own, tapped, lists its places by sub-category.
        val row = finder.categoryItems.map { it as CategoryItem }.indexOfFirst { it.wayfinderInfo == null }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.scrollToPosition(row)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        waitFor { finder.poisByCategory.isNotEmpty() }
        assertTrue(finder.poisByCategory.isNotEmpty())
        assertTrue(finder.poisByCategory.values.flatten().all { it.walkDist.isNotEmpty() })
    }
}
