package com.galbefen

import android.content.Intent
import com.galbefen.map.MyMapActivityPort
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/** Job 61: the legacy regular mode opens its route map (GalbefenActivity → MyMapActivityPort). */
@RunWith(RobolectricTestRunner::class)
class LegacyRegularModeTest : AppTest() {
    @Test
    fun routeFromAnotherAppShowsItsEndsOnTheMap() {
        val app = RuntimeEnvironment.getApplication()
        val calledTime = System.currentTimeMillis()
        val call = Intent(app, GalbefenActivity::class.java)
            .putExtra("oName", "Central").putExtra("oLon", 114.158).putExtra("oLat", 22.282)
            .putExtra("dName", "Mong Kok").putExtra("dLon", 114.169).putExtra("dLat", 22.319)
            .putExtra("lang", "EN").putExtra("calledTime", calledTime)
            .putExtra("password", MD5.toMD5(calledTime.toString() + "3904"))
        val regular = Robolectric.buildActivity(GalbefenActivity::class.java, call).setup().get()
        val next = shadowOf(regular).nextStartedActivity
        assertEquals(MyMapActivityPort::class.java.name, next.component!!.className)

        val map = Robolectric.buildActivity(MyMapActivityPort::class.java, next).setup().get()
        val markers = map.mapView.markers.toList()
        assertTrue(markers.any { it.markerType == 0 && it.title == "Central" && it.lon == 114.158 })
        assertTrue(markers.any { it.markerType == 1 && it.title == "Mong Kok" && it.lat == 22.319 })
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
