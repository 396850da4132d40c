/*
 * Turns itself into a foreground service that shows a share-location notification whose tap opens
 * MainActivity. On each start it creates the notification channel on Android O and later, builds
 * the notification and, only when MainActivity.canStartService is true, passes 8 to
 * ForegroundServiceHelper.startForeground on Android Q and later, or 1 as the notification id to
 * the platform startForeground before that. It cannot be bound and asks not to be restarted once
 * killed.
 */
package com.galbefen.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.galbefen.MainActivity
import com.galbefen.R
import compat.ForegroundServiceHelper
import app.listeners2.NotificationHelper
import app.util2.UiHelper

class LocationNotificationService : Service() {

    override fun onBind(p0: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        UiHelper.logDebug("onCreate()")
    }

    override fun onDestroy() {
        super.onDestroy()
        UiHelper.logDebug("onDestroy()")
    }

    override fun onStartCommand (intent: Intent, flags: Int, startId: Int): Int {
        val title = applicationContext.getString(R.string.app_name)
        val text = applicationContext.getString(R.string.share_location)
        // The channel created below and the notification builder share this id; they must match
        // for the notification to appear on Android O and later.
        val chanelID= "hkeMobility_channel_02"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationHelper.prepareChannel runs first; calling createNotificationChannel
            // again with the same id on every start does not create a duplicate channel.
            NotificationHelper.prepareChannel()
            val channel = NotificationChannel(chanelID, title, NotificationManager.IMPORTANCE_DEFAULT)
            val manager = getSystemService(NotificationManager::class.java)!!
            manager.createNotificationChannel(channel)
        }

        // SINGLE_TOP reuses MainActivity when it is already on top and hands it this intent, whose
        // FROM extra holds the value LocationNotificationService.
        var m = Intent(this, MainActivity::class.java)  //intent
        m.putExtra("FROM", "LocationNotificationService")
        m.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras; FLAG_IMMUTABLE is mandatory for pending intents from Android S onward.
        val p = PendingIntent.getActivity(this, 0, m, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)  //<pending.intent>
        val b = NotificationCompat.Builder(this, chanelID)   //<notification>
        b.setContentTitle(title)
        b.setContentText(text)
        b.setSmallIcon(R.mipmap.ic_stat_action_notification)
        b.setContentIntent(p)
        val n = b.build()

        // The value is 8 on Android Q and later, otherwise 1; before Q it goes straight to
        // startForeground as the notification id.
        val version = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) 8 else 1
        // When canStartService is false, the notification is built but never shown and the service
        // stays a plain started service.
        if(MainActivity.canStartService) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundServiceHelper.startForeground(
                    this,
                    version,
                    n
                )
            }else{
                startForeground(
                    version,
                    n
                )
            }
        }
        // START_NOT_STICKY tells the system not to recreate the service after it is killed.
        return START_NOT_STICKY
    }

    companion object

}
