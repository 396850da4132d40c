/*
 * Turns player errors into retries counted by selectedIndex. Below 3 it reloads channelCode after
 * 100 ms; otherwise it shows loading after one second and resets the count.
 */
package app.webcast

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper

class PlayerErrorListener(
    val owner: WebcastController,
) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        "In setOnErrorListener >>>> "
        if (owner.selectedIndex < 3) {
            owner.mainHandler.postDelayed(DelayedTask(owner, 2), 100L)
            owner.selectedIndex++
        } else {
            "In startVideo >>>> error"
            Handler(Looper.getMainLooper()).postDelayed(DelayedTask(owner, 3), 1000L)
            owner.selectedIndex = 0
        }
        // Returning true marks the error handled, so MediaPlayer does not call the completion
        // listener.
        return true
    }
}
