package channels

import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Color
import com.galbefen.Main
import com.galbefen.R

/** The "default" notification channel the push messages are shown in (Android 8 and later). */
object AnnouncementCompanion {
    const val CHANNEL_ID = "default"

    @JvmStatic fun createChannel(): NotificationChannel =
        NotificationChannel(CHANNEL_ID, Main.appContext?.getString(R.string.app_name) ?: CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH)

    /** Lights, vibration and a badge for the traffic news. */
    @JvmStatic fun configureChannel(channel: NotificationChannel) {
        channel.enableLights(true)
        channel.lightColor = Color.BLUE
        channel.enableVibration(true)
        channel.setShowBadge(true)
    }
}
