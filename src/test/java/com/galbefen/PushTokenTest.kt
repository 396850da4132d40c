package com.galbefen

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

/** Job 10: the push token goes to the server (setMyTraffic) and the upload is remembered. */
@RunWith(RobolectricTestRunner::class)
class PushTokenTest : AppTest() {
    @Test
    fun tokenUploadIsRecorded() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        UiHelper.setSharedPreferencesString(app, "pushToken", "token-abc")
        var ok: Any? = null
        // As on a token refresh or a language change, with the home screen open.
        UiHelper.enableToken(main, { result: Any? -> ok = result })
        val until = System.currentTimeMillis() + 15000
        while (ok == null && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        assertEquals(true, ok)
        assertEquals(Main.languageCode, UiHelper.getSharedPreferencesStr2(app, "pushTokenUploadLang", ""))
        assertTrue(UiHelper.getSharedPreferencesStr2(app, "pushTokenUploadTime", "")!!.isNotEmpty())
    }
}
