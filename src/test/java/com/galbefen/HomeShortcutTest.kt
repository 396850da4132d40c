package com.galbefen

import com.google.firebase.FirebaseApp
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.io.File

/** Job 12: the server's home shortcuts (getDynamicAppShortcut) are kept without the disabled ones. */
@RunWith(RobolectricTestRunner::class)
class HomeShortcutTest : AppTest() {
    @Test
    fun serverShortcutsAreSavedWithoutDisabledOnes() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val saved = File(main.getDir("databases", 0), "dynamicShortcut.txt")
        val end = System.currentTimeMillis() + 15000
        while (!saved.exists() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
        assertTrue(saved.exists())
        val list = JSONArray(saved.readText())
        val ids = (0 until list.length()).map { list.getJSONObject(it).getString("id") }
        // The stub serves five, the help shortcut disabled.
        assertEquals(listOf("CARPARK", "CCTV", "ON_STREET_PARKING", "xbi"), ids)
        assertEquals(ids.size, main.dynamicShortcut.length())
    }
}
