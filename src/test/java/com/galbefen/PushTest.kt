package com.galbefen

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.galbefen.firebase.MyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A push message becomes a notification that opens the home screen at the news it names. */
@RunWith(RobolectricTestRunner::class)
class PushTest : AppTest() {
    @Test
    fun messageShowsNotificationOpeningItsNews() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val message = RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.body", "Tunnel closed")
            putString("google.message_id", "m-17")
            putString("doc", "news-42")
        })
        service.onMessageReceived(message)

        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("Tunnel closed", shown.extras.getString("android.title"))
        val opens = shadowOf(shown.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
        assertEquals("news-42", opens.getStringExtra("doc"))
        assertEquals("m-17", opens.getStringExtra("google.message_id"))
    }

    /** A message whose notification has a title and no body still shows, under that title. */
    @Test
    fun messageWithOnlyATitleShowsThatTitle() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Tunnel closed")
            putString("google.message_id", "m-18")
            putString("doc", "news-43")
        }))

        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals("Tunnel closed", shadowOf(manager).allNotifications.single().extras.getString("android.title"))
    }
}
