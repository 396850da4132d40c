package com.galbefen

import app.startup.DeviceFingerprint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Application starts: settings read, the app's database open, the security SDK's start made. */
@RunWith(RobolectricTestRunner::class)
class MainStartTest : AppTest() {
    @Test
    fun onCreateRuns() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is Main)
        assertSame(app, Main.appContext)
        assertEquals("transitapp", Main.appId)
        assertEquals(1, Main.currentMode)
        assertTrue(Main.etDatabase.writableDatabase.isOpen)
        // The SDK's start (ParcelUtils.initializeService) made its session (one per process).
        assertNotNull(DeviceFingerprint.fallbackInstance)
    }
}
