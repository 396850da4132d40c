package app.listeners2

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Color
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * Notification channel steps (API 26+). createChannel makes the channel of the nearby-discovery
 * (advertising) service, and the other steps set its lights, vibration and the builders' channel.
 * prepareChannel and createChannelGroup check that channels exist on this release before a
 * caller makes one.
 */
object NotificationHelper {
    const val ADVERTISER_CHANNEL_ID = "crosseasy_channel_01"

    @JvmStatic
    fun prepareChannel() {
        check(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { "notification channels need API 26" }
    }

    @JvmStatic
    fun createChannelGroup() {
        prepareChannel()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @JvmStatic
    fun createChannel(): NotificationChannel =
        NotificationChannel(ADVERTISER_CHANNEL_ID, "Cross Easy", NotificationManager.IMPORTANCE_DEFAULT)

    @RequiresApi(Build.VERSION_CODES.O)
    @JvmStatic
    fun enableLights(channel: NotificationChannel) = channel.enableLights(true)

    @RequiresApi(Build.VERSION_CODES.O)
    @JvmStatic
    fun setLightColor(channel: NotificationChannel) {
        channel.lightColor = Color.BLUE
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @JvmStatic
    fun enableVibration(channel: NotificationChannel) = channel.enableVibration(true)

    @RequiresApi(Build.VERSION_CODES.O)
    @JvmStatic
    fun setVibrationPattern(channel: NotificationChannel) {
        channel.vibrationPattern = longArrayOf(0, 250, 250, 250)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @JvmStatic
    fun setChannelId(builder: Notification.Builder): Notification.Builder = builder.setChannelId(ADVERTISER_CHANNEL_ID)
}
