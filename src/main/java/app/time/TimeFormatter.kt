package app.time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The time now as the update labels show it: "yyyy-MM-dd HH:mm", with seconds when asked. */
object TimeFormatter {
    @JvmStatic fun format(withSeconds: Boolean): String =
        SimpleDateFormat(if (withSeconds) "yyyy-MM-dd HH:mm:ss" else "yyyy-MM-dd HH:mm", Locale.US).format(Date())
    @JvmStatic fun currentTimeString(withSeconds: Boolean) = format(withSeconds)
    @JvmStatic fun formatCurrentTime(withSeconds: Boolean) = format(withSeconds)
    @JvmStatic fun currentTime(withSeconds: Boolean) = format(withSeconds)
    @JvmStatic fun currentTimestamp(withSeconds: Boolean) = format(withSeconds)
    @JvmStatic fun formatTime(withSeconds: Boolean) = format(withSeconds)
    @JvmStatic fun getCurrentTime(withSeconds: Boolean) = format(withSeconds)
}
