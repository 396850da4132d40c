package com.galbefen

import android.content.Intent
import app.util2.UiHelper
import com.galbefen.firebase.MyFirebaseMessagingService
import com.google.firebase.messaging.ServiceStarter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** A new token, handed by FCM to the messaging service, is stored and reaches the server (setMyTraffic). */
@RunWith(RobolectricTestRunner::class)
class PushTokenTest : AppTest() {
    @Suppress("UNCHECKED_CAST")
    private fun subscribers() = Class.forName("stubs.server.api.SetMyTraffic").getDeclaredField("SUBSCRIBERS")
        .apply { isAccessible = true }.get(null) as Map<String, Map<String, Any>>

    /** As FCM hands a new token on: queued for the messaging service that the manifest registers, which is then started. */
    private fun deliver(token: String) {
        val starter = ServiceStarter::class.java.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null) as ServiceStarter
        starter.startMessagingService(app, Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token))
        val started = shadowOf(app).nextStartedService
        assertEquals(MyFirebaseMessagingService::class.java.name, started.component!!.className)
        Robolectric.buildService(MyFirebaseMessagingService::class.java, started).create().startCommand(0, 1)
        val until = System.currentTimeMillis() + 15000
        // Until the server's answer is recorded (each test starts with empty preferences).
        while (UiHelper.getSharedPreferencesStr2(app, "pushTokenUploadTime", "")!!.isEmpty() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    @Test
    fun newTokenReachesTheServer() {
        // The app is open (its requests go through the home screen).
        Robolectric.buildActivity(MainActivity::class.java).setup()
        deliver("token-new-1")
        assertEquals("token-new-1", UiHelper.getSharedPreferencesStr2(app, "pushToken", ""))
        assertTrue(subscribers().containsKey("token-new-1"))
        assertEquals(Main.languageCode, UiHelper.getSharedPreferencesStr2(app, "pushTokenUploadLang", ""))
    }

    /** With no main screen (the app in the background), the service uploads the token with the application's context. */
    @Test
    fun tokenReachesTheServerWithNoScreen() {
        // An earlier test's screen is left in the shared sandbox; here none exists.
        val open = Main.mainActivity
        Main.mainActivity = null
        try {
            deliver("token-background-2")
        } finally {
            Main.mainActivity = open
        }
        assertTrue(subscribers().containsKey("token-background-2"))
    }
}
