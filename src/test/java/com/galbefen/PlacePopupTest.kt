package com.galbefen

import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** A long press on the home map opens the point's popup, named from getPoiByLoc, with its actions. */
@RunWith(RobolectricTestRunner::class)
class PlacePopupTest : AppTest() {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun longPressOnTheMapNamesThePointAndOffersItsActions() {
        val map = main.homeView.map.mapView
        assertTrue("the home map has its height", map.isShown && map.height > 0)
        val popup = longPressMiddle(map)
        assertTrue(popup.isShowing)
        val name = popup.findViewById<TextView>(R.id.map_long_press_content_info_location_label)
        val end = System.currentTimeMillis() + 15000
        while (name.text.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
        assertTrue(name.text.isNotEmpty())
        // Its actions show inside the window, below the point's map.
        val grid = popup.findViewById<FlexboxLayout>(R.id.map_long_press_menu_grid_view)
        assertTrue(grid.childCount > 0 && (0 until grid.childCount).all { inWindow(grid.getChildAt(it)) })
        // Its close button, named, closes it when tapped.
        val close = popup.findViewById<TextView>(R.id.map_long_press_cancel_text)
        assertEquals(main.getString(R.string.general_close), close.text.toString())
        tapOnScreen(close.parent as android.view.View)
        assertTrue(!popup.isShowing)
    }
}
