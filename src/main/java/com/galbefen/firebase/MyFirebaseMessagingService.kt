/*
 * Turns each Firebase message that has a notification payload into a system notification that
 * opens MainActivity. A counter persisted in shared preferences under "notificationCounter" gives
 * each notification its own id and PendingIntent request code, cycling within 1 to 1000. New
 * tokens are logged and handed to a BackgroundTask on the main looper.
 */
package com.galbefen.firebase

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import channels.AnnouncementCompanion
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.galbefen.MainActivity
import com.galbefen.R
import androidx.core.app.NotificationCompat
import app.listeners2.NotificationHelper
import app.util2.UiHelper

/**
 * Shows a notification for each received message that carries a notification payload,
 * opening [MainActivity] with the message id and the "doc" data value.
 */
class MyFirebaseMessagingService : FirebaseMessagingService()  {

    /**
     * Only a working copy; the value carried between messages lives in shared preferences.
     */
    private var lastNotificationId: Int = 1

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Messages without a notification payload, such as data-only ones, produce nothing.
        if (remoteMessage.notification != null) {
            if (remoteMessage.data != null && remoteMessage.messageId != null && remoteMessage.messageId != null) {

                UiHelper.logDebug("From: ${remoteMessage.from}")

                UiHelper.logDebug("Notification Message Body: ${remoteMessage.notification!!.body}")

                val smallIcon = R.mipmap.ic_stat_action_notification

                // From Android O a channel is required; creating one whose id already exists does
                // not reset the user's settings for it, so this can run on every message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channelManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    NotificationHelper.createChannelGroup()
                    val channel = AnnouncementCompanion.createChannel()
                    AnnouncementCompanion.configureChannel(channel)
                    channelManager.createNotificationChannel(channel)
                }

                var str = ""
                try {
                    // A missing "doc" key yields the text "null" here, because the string template
                    // renders a null map value that way.
                    str = "${remoteMessage.data["doc"]}"
                } catch (e: Exception) {

                }

                UiHelper.logDebug("onMessageReceived Id : ${remoteMessage.messageId!!} , Body : ${remoteMessage.notification!!.body} , Str : ${str}")
                UiHelper.logDebug("onMessageReceived Data : ${remoteMessage.data}")

                val googleMsgId = remoteMessage.messageId!!
                // Falls back to the title if the notification payload has no body.
                val data = remoteMessage.notification!!.body ?: remoteMessage.notification!!.title.orEmpty()

                val intent = Intent(this, MainActivity::class.java)
                val bundle = Bundle()
                intent.putExtra("google.message_id", googleMsgId)
                intent.putExtra("doc", str)
                intent.putExtras(bundle)

                UiHelper.logDebug("onMessageReceived Data googleMsgId: $googleMsgId, $str")

                // If MainActivity is already in the task, activities above it are cleared when the
                // notification is tapped.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                // Nothing stored gives 1 + 1 = 2; a stored "1000" gives 1001, which wraps to 1.
                // The stored text must be a number, or toInt throws.
                lastNotificationId = UiHelper.getSharedPreferencesStr2(applicationContext, "notificationCounter", "1")!!.toInt() + 1
                if (lastNotificationId > 1000) {
                    lastNotificationId = 1
                }

                // This stores the notification counter and used by Notification Manager.
                UiHelper.setSharedPreferencesString(applicationContext, "notificationCounter", "$lastNotificationId")

                // A distinct request code per notification keeps each PendingIntent separate, so
                // an older notification still opens with its own message id and doc extras.
                val contentIntent = PendingIntent.getActivity(this, lastNotificationId, intent,
                    PendingIntent.FLAG_IMMUTABLE)

                val uriSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val builder1 = NotificationCompat.Builder(this, "default")
                builder1.setSmallIcon(smallIcon)
                builder1.setContentTitle(data)
                // Auto-cancel removes the notification once it is tapped.
                builder1.setAutoCancel(true)
                builder1.setSound(uriSound)
                builder1.setContentIntent(contentIntent)
                (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(lastNotificationId, builder1.build())
            }
        }
    }

    // Called when a new token is generated
    override fun onNewToken(token: String) {
        UiHelper.logDebug("Refreshed token: $token")
        // Stored and sent to the server (setMyTraffic) as MyFirebaseInstanceIDService does.
        android.os.Handler(android.os.Looper.getMainLooper()).post(app.tasks2.BackgroundTask(0, this, token))
    }
}
