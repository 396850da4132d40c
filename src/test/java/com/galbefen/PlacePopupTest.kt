package com.galbefen

import android.widget.TextView
import app.listener.MapEventDispatcher
import com.google.android.flexbox.FlexboxLayout
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/** Job 16: a tap on the home map opens the point's popup, named from getPoiByLoc, with its actions. */
@RunWith(RobolectricTestRunner::class)
class PlacePopupTest : AppTest() {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun mapTapNamesThePointAndOffersItsActions() {
        // Central station's entrance.
        MapEventDispatcher(7, main.homeView).onMapClick(22.2819, 114.158)
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup.isShowing)
        val name = popup.findViewById<TextView>(R.id.map_long_press_content_info_location_label)
        val end = System.currentTimeMillis() + 15000
        while (name.text.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
        assertTrue(name.text.toString(), name.text.contains("Central"))
        assertTrue(popup.findViewById<FlexboxLayout>(R.id.map_long_press_menu_grid_view).childCount > 0)
    }
}
