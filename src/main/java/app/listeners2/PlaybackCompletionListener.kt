/*
 * MediaPlayer completion listener whose callback does nothing when playback ends.
 */
package app.listeners2

import android.media.MediaPlayer

class PlaybackCompletionListener : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
    }
}
