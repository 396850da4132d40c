package com.galbefen

import android.Manifest
import android.location.Location
import com.galbefen.service.ForegroundOnlyLocationService
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Assert.assertEquals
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

/** With location allowed, the home screen binds the location service and takes its fixes. */
@RunWith(RobolectricTestRunner::class)
class LocationTest : AppTest() {
    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // As on a phone: bindService starts the service that the manifest declares.
        System.setProperty("robolectric.bindRealServices", "true")
    }

    @After
    fun tearDown() { System.clearProperty("robolectric.bindRealServices") }

    @Test
    fun fixFromTheServiceReachesTheHomeScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue(main.isServiceBound)
        val service = main.locationService as ForegroundOnlyLocationService

        // The fused provider hands a fix to the callback the service registered.
        val fix = Location("fused").apply { latitude = 22.3193; longitude = 114.1694 }
        val callback = ForegroundOnlyLocationService::class.java.getDeclaredField("locationCallback")
            .apply { isAccessible = true }.get(service) as LocationCallback
        callback.onLocationResult(LocationResult.create(listOf(fix)))
        ShadowLooper.idleMainLooper()

        assertEquals(22.3193, service.lastLocation!!.latitude, 1e-6)
        assertEquals(22.3193, main.currentLocation!!.latitude, 1e-6)
        assertEquals(114.1694, main.currentLocation!!.longitude, 1e-6)
    }

    /** The service's fixes on the home screen: the home map shows the location marker. */
    @Test
    fun fixShowsTheMarkerOnTheHomeMap() {
        // A phone with Google Play services, whose fixes the map takes.
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = "com.google.android.gms" })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val service = main.locationService as ForegroundOnlyLocationService
        val callback = ForegroundOnlyLocationService::class.java.getDeclaredField("locationCallback")
            .apply { isAccessible = true }.get(service) as LocationCallback
        val fix = Location("fused").apply { latitude = 22.3193; longitude = 114.1694 }
        // The first fix builds the marker, the next one places it.
        repeat(2) { callback.onLocationResult(LocationResult.create(listOf(fix))); ShadowLooper.idleMainLooper() }
        assertTrue(main.homeView.map.myLocationViews[false]!!.isShown)
    }
}
