/*
 * Reacts to player events for a legacy player view, with mode choosing the behaviour. Mode 1 acts
 * in f and mode 0 acts in h, while any other pairing falls back to the base class.
 */
package app.youtube.player

import androidx.lifecycle.UiJobRunnable
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.LegacyYouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.WebViewYouTubePlayer
import ei.d_2
import ei.e_2
import fi.a_2
import app.recycler.RecyclerViewUtils

internal class LegacyPlayerListener(private val playerView: LegacyYouTubePlayerView, private val mode: Int) : a_2() {
    override fun f(youTubePlayer: e_2) {
        when (mode) {
            1 -> {
                // Marks the view's player as ready, then requires the view's f list to be empty
                // before clearing it and removing this listener from the player's b.
                playerView.setYouTubePlayerReady(true)
                val callbacks = playerView.f
                val iterator = callbacks.iterator()
                // Any callback still pending at this point is treated as an error.
                if (iterator.hasNext()) {
                    throw RecyclerViewUtils.unexpectedElement(iterator)
                }
                callbacks.clear()
                (youTubePlayer as WebViewYouTubePlayer).b.remove(this)
            }
            else -> super.f(youTubePlayer)
        }
    }

    override fun h(youTubePlayer: e_2, state: d_2) {
        when (mode) {
            // Only a PLAYING state acts, and only while both of the view's flags are false; the
            // job is posted to the player's c rather than run here.
            0 -> if (state == d_2.PLAYING) {
                if (!playerView.g && !playerView.a.d) {
                    val player = youTubePlayer as WebViewYouTubePlayer
                    player.c.post(UiJobRunnable(26, player))
                }
            }
            else -> super.h(youTubePlayer, state)
        }
    }
}
