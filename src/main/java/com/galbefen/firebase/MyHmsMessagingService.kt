/*
 * Handles Huawei push messages: takes the title from the "body" entry of the data map, not from a
 * notification payload, and posts a notification that opens MainActivity with the message id and
 * "doc". Ids come from their own shared-preferences counter, "hmsNotificationCounter", kept apart
 * from the Firebase one and wrapping from 1000 to 1. New tokens are only logged.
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
import com.galbefen.MainActivity
import com.galbefen.R
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import androidx.core.app.NotificationCompat
import app.listeners2.NotificationHelper
import app.util2.UiHelper

/**
 * Huawei push service: shows a notification for each incoming message and logs new tokens.
 */
class MyHmsMessagingService : HmsMessageService() {

    /**
     * A working copy of the persisted counter, reloaded from shared preferences on each message.
     */
    var lastHmsNotificationId: Int = 1

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        var smallIcon = R.mipmap.ic_stat_action_notification

        // Channel setup runs before the body check, so it happens even for messages that end up
        // showing nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.createChannelGroup()
            val channel = AnnouncementCompanion.createChannel()
            AnnouncementCompanion.configureChannel(channel)

            val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        val dataOfMap = remoteMessage.getDataOfMap()
        // A missing "doc" opens the home screen only; a missing "body" shows no notification.
        val str = dataOfMap["doc"] as? String ?: ""
        val data = dataOfMap["body"] as? String ?: return

        UiHelper.logDebug("From: ${remoteMessage.from}" +
            ", ${remoteMessage.getData()}")

        val googleMsgId = remoteMessage.getMessageId()

        val intent = Intent(this, MainActivity::class.java)
        val bundle = Bundle()
        intent.putExtra("google.message_id",
            googleMsgId)
        intent.putExtra("doc", str)
        intent.putExtras(bundle)

        UiHelper.logDebug("onMessageReceived Data googleMsgId: $googleMsgId, $str")

        // With SINGLE_TOP added, a MainActivity already on top receives the intent through
        // onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

        // A stored "999" gives 1000 and is kept; a stored "1000" gives 1001 and wraps to 1. The
        // stored text must be a number, or toInt throws.
        lastHmsNotificationId = UiHelper.getSharedPreferencesStr2(applicationContext, "hmsNotificationCounter", "1")!!.toInt() + 1
        if (lastHmsNotificationId > 1000) {
            lastHmsNotificationId = 1
        }

        // This stores the notification counter and used by Notification Manager.
        UiHelper.setSharedPreferencesString(applicationContext, "hmsNotificationCounter", "${lastHmsNotificationId}")

        // The counter as request code keeps each notification's PendingIntent and extras separate.
        val contentIntent = PendingIntent.getActivity(this, lastHmsNotificationId, intent,
            PendingIntent.FLAG_IMMUTABLE)

        val uriSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val builder1 = NotificationCompat.Builder(this, "default")
        builder1.setSmallIcon(smallIcon)
        builder1.setContentTitle(data)
        builder1.setAutoCancel(true)
        builder1.setSound(uriSound)
        builder1.setContentIntent(contentIntent)
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(lastHmsNotificationId, builder1.build())
    }

    /**
     * Unlike the Firebase services, nothing is posted to a BackgroundTask; the token is passed to
     * the base class and logged.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        UiHelper.logDebug("Refreshed token: $token")
    }
}
