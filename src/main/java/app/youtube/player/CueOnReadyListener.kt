package app.youtube.player

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.WebViewYouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import ei.e_2
import fi.a_2
import n8.b1_2

internal class CueOnReadyListener(private val videoId: String?, private val playerView: YouTubePlayerView, private val autoPlay: Boolean) : a_2() {
    /**
     * The listener removes itself after the first call, even when videoId is null.
     */
    override fun f(youTubePlayer: e_2) {
        if (videoId != null) {
            // The flag is true only if canPlay and autoPlay both hold.
            b1_2.b(youTubePlayer, playerView.a.canPlay && autoPlay, videoId, 0.0f)
        }
        (youTubePlayer as WebViewYouTubePlayer).b.remove(this)
    }
}
