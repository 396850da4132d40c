/*
 * Starts a MediaPlayer as soon as it reports being prepared.
 */
package app.listeners2

import android.media.MediaPlayer

class PreparedPlayerListener : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        mp.start()
    }
}
