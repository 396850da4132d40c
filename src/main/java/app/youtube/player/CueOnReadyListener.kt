// The player view's own player view is internal to the video player library (the private player view is read by
// reflection, and the player's listener set through its public removeListener: the compiler cannot reach another
// module's private member).
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.youtube.player

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.LegacyYouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import video.VideoLoader

internal class CueOnReadyListener(private val videoId: String?, private val playerView: YouTubePlayerView, private val autoPlay: Boolean) : AbstractYouTubePlayerListener() {
    /**
     * The listener removes itself after the first call, even when videoId is null.
     */
    override fun onReady(youTubePlayer: YouTubePlayer) {
        if (videoId != null) {
            // The flag is true only if canPlay and autoPlay both hold.
            VideoLoader.loadVideo(youTubePlayer, (YouTubePlayerView::class.java.getDeclaredField("legacyTubePlayerView").apply { isAccessible = true }.get(playerView) as LegacyYouTubePlayerView).canPlay && autoPlay, videoId, 0.0f)
        }
        // the player's class is private to the library: its public removeListener removes from the same set
        youTubePlayer.removeListener(this)
    }
}
