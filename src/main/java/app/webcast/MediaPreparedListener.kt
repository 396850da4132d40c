/*
 * Reacts to a MediaPlayer finishing preparation. Branch 0 starts the controller's VideoView rather
 * than the prepared player. Any other branch starts the player itself and switches the activity
 * into its text-to-speech overlay state.
 */
package app.webcast

import android.media.MediaPlayer
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.VideoView
import com.galbefen.MainActivity

class MediaPreparedListener(
    private val branch: Int,
    private val target: Any,
) : MediaPlayer.OnPreparedListener {

    override fun onPrepared(mp: MediaPlayer) {
        when (branch) {
            0 -> {
                val controller = target as WebcastController
                val videoView = controller.mainLayout.videoView as VideoView
                videoView.start()
            }
            else -> {
                val activity = target as MainActivity
                mp.start()
                val binding = activity.mainBinding()
                (binding.contentLayout as LinearLayout).setImportantForAccessibility(4)
                val popLayout = activity.getPageBinding().getRootView()
                popLayout.setImportantForAccessibility(4)
                val binding2 = activity.mainBinding()
                (binding2.ttsOverlay as FrameLayout).setVisibility(0)
                val binding3 = activity.mainBinding()
                (binding3.ttsButton as Button).requestFocus()
                val binding4 = activity.mainBinding()
                (binding4.ttsButton as Button).sendAccessibilityEvent(8)
                activity.ttsStatus = 0
            }
        }
    }
}
