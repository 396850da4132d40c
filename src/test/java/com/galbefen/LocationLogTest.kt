package com.galbefen

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import app.util2.UiHelper
import com.galbefen.service.ForegroundOnlyLocationService
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * With the location log on, the location service's fixes are kept in loclog under the id
 * the server gives once, and the home screen's upload task sends them (postLocLog) and empties it.
 */
@RunWith(RobolectricTestRunner::class)
class LocationLogTest : AppTest() {
    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // As on a phone: bindService starts the service that the manifest declares.
        System.setProperty("robolectric.bindRealServices", "true")
        StubServer.shared().served().clear()
    }

    @After
    fun tearDown() {
        System.clearProperty("robolectric.bindRealServices")
        Main.logEnable = false
    }

    private fun rows() = UiHelper.executeSql("SELECT * FROM loclog ORDER BY id", null)

    private fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }


    /** The home screen with its location service bound (the log switched on from the settings page when on): the service's fix callback. */
    private fun fixes(on: Boolean = false): LocationCallback {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        if (on) {
            shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            val settingsButton = main.getString(R.string.setting_header) + main.getString(R.string.talkback_button)
            tapOnScreen(views(main.window.decorView).first { it.contentDescription == settingsButton })
            dragTo(main.findViewById(R.id.setting_view_scroll_view), main.findViewById(R.id.setting_view_note_switch))
        }
        return ForegroundOnlyLocationService::class.java.getDeclaredField("locationCallback")
            .apply { isAccessible = true }.get(main.locationService) as LocationCallback
    }

    private fun fix(lat: Double, lon: Double) = LocationResult.create(listOf(Location("fused").apply { latitude = lat; longitude = lon; accuracy = 8f }))

    @Test
    fun fixesAreLoggedThenUploadedAndCleared() {
        val callback = fixes(on = true)
        assertTrue(UiHelper.getSharedPreferencesBoolean(app, "logEnable", false))
        callback.onLocationResult(fix(22.2855, 114.1577))
        waitFor { rows().size == 1 }
        callback.onLocationResult(fix(22.3193, 114.1694))
        waitFor { rows().size == 2 }
        val uid = UiHelper.getSharedPreferencesStr2(app, "loc_log_uid", "")!!
        assertTrue(uid.isNotEmpty())
        assertEquals(listOf(uid, uid), (0 until 2).map { UiHelper.getResultField(it, "uid", rows()) })
        assertEquals(1, StubServer.shared().served().count { it.startsWith("et/getLocLogUniqueId.php") })

        // The upload task runs every minute and sends the log at most every ten minutes: the last
        // upload long ago, its next run sends the log.
        MainActivity.newsContentZoom = 0L
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES)
        waitFor { rows().isEmpty() }
        assertEquals(StubServer.shared().served().toString(), 0, rows().size)
        val page = URL(StubServer.shared().baseUrl() + "et/view_loc_log.php?uid=" + uid).readText()
        assertTrue(page, page.contains("22.2855") && page.contains("22.3193"))
    }

    @Test
    fun nothingIsLoggedWhileTheLogIsOff() {
        UiHelper.setSharedPreferencesBoolean(app, "logEnable", false)
        fixes().onLocationResult(fix(22.2855, 114.1577))
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertEquals(0, rows().size)
        assertFalse(StubServer.shared().served().any { it.startsWith("et/getLocLogUniqueId.php") })
    }
}
