package com.galbefen

import app.util2.PeriodicTask
import app.util2.UiHelper
import com.google.firebase.FirebaseApp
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
import java.net.URL

/** Job 8: the stored location log goes to the server (postLocLog) and leaves the device. */
@RunWith(RobolectricTestRunner::class)
class LocationLogTest : AppTest() {
    @Test
    fun logIsUploadedAndCleared() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        UiHelper.setSharedPreferencesBoolean(app, "logEnable", true)
        UiHelper.executeSql("INSERT INTO loclog (uid, lat, lon, accuracy, isbackground) VALUES (?, ?, ?, ?, ?)",
            arrayListOf(hashMapOf('s' to "dev-7"), hashMapOf('s' to "22.2855"), hashMapOf('s' to "114.1577"),
                hashMapOf('s' to "12.5"), hashMapOf('s' to "0")))

        PeriodicTask(main, 1).run()
        val until = System.currentTimeMillis() + 15000
        while (UiHelper.executeSql("SELECT id FROM loclog", null).isNotEmpty() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }

        assertEquals(0, UiHelper.executeSql("SELECT id FROM loclog", null).size)
        val page = URL(StubServer.shared().baseUrl() + "et/view_loc_log.php?uid=dev-7").readText()
        assertTrue(page, page.contains("22.2855") && page.contains("114.1577"))
    }
}
