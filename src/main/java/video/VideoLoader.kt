package video

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

/** Loads a video, playing it, when canLoad; otherwise only cues it. */
object VideoLoader {
    @JvmStatic
    fun loadVideo(player: YouTubePlayer, canLoad: Boolean, videoId: String, startSeconds: Float) {
        if (canLoad) {
            player.loadVideo(videoId, startSeconds)
        } else {
            player.cueVideo(videoId, startSeconds)
        }
    }
}
