package com.galbefen

import app.util2.UiHelper
import com.google.firebase.FirebaseApp
import com.syvedor.crosseasylibrary.AdvertiserService
import com.syvedor.crosseasylibrary.BleAdvertiseFragment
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
import java.util.concurrent.TimeUnit

/** Job 58: the eATS shortcut opens the crossing assistant, which starts its Bluetooth LE service. */
@RunWith(RobolectricTestRunner::class)
class CrossEasyTest : AppTest() {
    @Test
    fun eatsShortcutStartsTheCrossingAssistant() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        UiHelper.openShortcut(home, "eATS")
        val shortcut = shadowOf(home).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, shortcut).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        val fragment = main.supportFragmentManager.findFragmentById(R.id.scanner_fragment_container)
        assertTrue(fragment is BleAdvertiseFragment)
        assertTrue(fragment!!.requireView().isShown)
        val service = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(AdvertiserService::class.java.name, service.component!!.className)
    }
}
