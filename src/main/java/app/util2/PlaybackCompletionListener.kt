package app.util2

import android.media.MediaPlayer
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.galbefen.MainActivity

/**
 * A class that implements MediaPlayer.OnCompletionListener to execute a block of code
 * when audio playback is completed.
 *
 * @param activity The MainActivity instance
 * @param onCompletion Optional callback to execute when playback is completed
 */
class PlaybackCompletionListener(
    private val activity: MainActivity,
    private val onCompletion: (() -> Unit)?
) : MediaPlayer.OnCompletionListener {
    /**
     * The flag and accessibility are restored before the callback runs, so the callback sees the
     * idle state.
     */
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        activity.ptTaxiFleetEnable = false
        (activity.getMainBinding().ttsOverlay as FrameLayout).visibility = View.GONE
        (activity.getMainBinding().contentLayout as LinearLayout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO)
        activity.getPageBinding().getRootView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO)

        // Execute the callback if provided
        onCompletion?.invoke()
    }
}
