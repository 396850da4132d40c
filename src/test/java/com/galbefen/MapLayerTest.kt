package com.galbefen

import android.view.View
import app.home.ClickHandler
import app.map.overlays.MapLayerController
import app.util2.UiHelper
import com.google.firebase.FirebaseApp
import facility.FacilityLayers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/** Job 39: the home map's layer dialog; the walking layers switched on are drawn once it closes. */
@RunWith(RobolectricTestRunner::class)
class MapLayerTest : AppTest() {
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun washroomLayerIsFetchedAndDrawn() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // The washroom switch on, the mall and supermarket switches off.
        UiHelper.setSharedPreferencesBoolean(main, R.id.map_layer_walk_washroom_switch.toString(), true)
        val home = main.homeView
        ClickHandler(home, 1).onClick(View(main))
        val layers = main.mapLayerButtonDialog
        assertTrue(layers.isShowing)
        layers.dialog.dismiss()
        waitFor { MapLayerController.isToiletDownloaded }

        val mapView = home.map.mapView
        val toilets = FacilityLayers.toilets
        assertTrue(mapView.markers.any { it === toilets })
        assertEquals(true, mapView.markerTypeEnabled[toilets.type])
        assertEquals(3, toilets.markers.size)
        // Only the kinds switched on are asked for.
        assertTrue(FacilityLayers.malls.markers.isEmpty())
        assertFalse(MapLayerController.isMallDownloaded)
    }
}
