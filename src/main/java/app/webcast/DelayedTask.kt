/*
 * Holds the playback steps that get posted to a handler, one per kind. Kind 0 loads owner.url into
 * the video view and stamps lastRequestTime, and kind 1 later checks that stamp against
 * timeoutMillis. Kind 2 retries through setVideo with channelCode, and any other kind swaps the
 * video for the loading text.
 */
package app.webcast

import android.net.Uri
import android.view.View

class DelayedTask(
    val owner: WebcastController,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val binding = owner.mainLayout
                binding.videoView.stopPlayback()
                binding.videoView.setBackgroundResource(android.R.color.transparent)
                val uri = Uri.parse(owner.url)
                binding.videoView.setVideoURI(uri)
                binding.videoView.visibility = View.VISIBLE
                binding.playButton.visibility = View.VISIBLE
                binding.errorText.visibility = View.INVISIBLE
                binding.loadingText.visibility = View.INVISIBLE
                // Kind 1 measures its timeout from this stamp, so each reload restarts the wait.
                owner.lastRequestTime = System.currentTimeMillis()
            }
            1 -> {
                // The test is strict. With timeoutMillis 120000, a run 120001 ms after the stamp
                // stops playback and shows the error, while a run at exactly 120000 ms leaves
                // playback untouched.
                if (System.currentTimeMillis() - owner.lastRequestTime > owner.timeoutMillis) {
                    "Stop play after 2 min"
                    val binding = owner.mainLayout
                    binding.videoView.stopPlayback()
                    binding.videoView.visibility = View.INVISIBLE
                    binding.errorText.visibility = View.VISIBLE
                }
            }
            2 -> owner.setVideo(owner.channelCode)
            else -> {
                val binding = owner.mainLayout
                binding.videoView.visibility = View.INVISIBLE
                binding.loadingText.visibility = View.VISIBLE
            }
        }
    }
}
