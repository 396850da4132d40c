/*
 * Starts text-to-speech playback on the activity's shared MediaPlayer. It releases any previous
 * player, sets the speaking flag, builds a TTS URL from the text and extra info, and prepares
 * asynchronously. The prepared and completion listeners are attached after prepareAsync is called.
 * If prepare throws, the flag is cleared and playback is retried through activity.playTts.
 */
package app.util2

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import app.webcast.MediaPreparedListener
import com.galbefen.Main
import com.galbefen.MainActivity

class PlayTtsTask(
    private val activity: MainActivity,
    private val ttsText: String,
    private val extraInfo: String,
    private val context: Context,
    private val autoRevert: Boolean,
    private val onCompletion: (() -> Unit)?
) : Runnable {
    /**
     * Any exception thrown here is caught by the outer handler, which clears the speaking flag
     * and runs the completion callback on the UI thread, as the player's own completion does.
     */
    override fun run() {
        try {
            if (activity.ptTaxiLantauEnable != null) {
                activity.ptTaxiLantauEnable!!.release()
            }
            activity.ptTaxiFleetEnable = true
            activity.ptTaxiLantauEnable = MediaPlayer()
            activity.ptTaxiLantauEnable!!.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            val audioUrl = UiHelper.buildTtsUrl(ttsText, extraInfo)
            activity.ptTaxiLantauEnable!!.setDataSource(audioUrl)
            if (Main.languageCode == "EN") {
                // English speech plays at 1.2 times normal speed, and other languages keep the
                // default.
                activity.ptTaxiLantauEnable!!.setPlaybackParams(activity.ptTaxiLantauEnable!!.playbackParams.setSpeed(1.2f))
            }
            try {
                activity.ptTaxiLantauEnable!!.prepareAsync()
            } catch (exception: Exception) {
                activity.ptTaxiFleetEnable = false
                UiHelper.logDebug("[tts] In playTts >>>> Prepare failed!!" + " Retry : " + activity.ttsRetryCount)
                // The counter is only increased here, so once it reaches 10 the failure is logged
                // and no further retry is made.
                if (activity.ttsRetryCount < 10) {
                    activity.ttsRetryCount++
                    Thread.sleep(100)
                    // The retry passes null as the completion callback, so this task's
                    // onCompletion is not handed on.
                    activity.playTts(context, ttsText, autoRevert, extraInfo, null)
                }
            }
            activity.ptTaxiLantauEnable!!.setOnPreparedListener(MediaPreparedListener(1, activity))
            activity.ptTaxiLantauEnable!!.setOnCompletionListener(PlaybackCompletionListener(activity, onCompletion))
        } catch (e: Exception) {
            activity.ptTaxiFleetEnable = false
            UiHelper.logDebug("[tts] In playTts >>>> failed: " + e)
            activity.runOnUiThread { onCompletion?.invoke() }
        }
    }
}
