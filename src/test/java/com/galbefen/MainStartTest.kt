package com.galbefen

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
        // The SDK's start (ParcelUtils.initializeService) sets up its session and keeps its client id.
        val client = app.getSharedPreferences("security_client", 0)
        waitFor { client.getString("client_id", null) != null }
        assertNotNull(client.getString("client_id", null))
    }
}
