package com.galbefen

import app.wayfinder.WayFinderHandler
import androidx.recyclerview.widget.RecyclerView
import app.model.CategoryItem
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
        val finder = main.wayFinderController
        finder.open("shortcut", null)
        main.showPage(finder.getWayFinderView(), "WayFinderView", "", false)
        waitFor { finder.categoryItems.isNotEmpty() }
        val list = finder.wayFinderLayout.f as RecyclerView
        assertTrue(finder.categoryItems.isNotEmpty())
        assertEquals(finder.categoryItems.size, list.adapter!!.itemCount)

        // A category with no map of its own lists its places by sub-category.
        val category = finder.categoryItems.map { it as CategoryItem }.first { it.wayfinderInfo == null }
        WayFinderHandler(finder, 3).invoke(category)
        waitFor { finder.poisByCategory.isNotEmpty() }
        assertTrue(finder.poisByCategory.isNotEmpty())
        assertTrue(finder.poisByCategory.values.flatten().all { it.walkDist.isNotEmpty() })
    }
}
