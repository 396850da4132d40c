package app.youtube.player

import android.webkit.WebView

internal class VideoCommandRunnable(private val player: WebView, private val videoId: String, private val seconds: Float, private val kind: Int) : Runnable {
    /**
     * Backslashes are doubled before quotes are escaped, so a quote's added backslash is not
     * doubled again: a'b becomes a\'b.
     */
    override fun run() {
        // Escape the id so it cannot break out of the JavaScript string literal.
        val safeVideoId = videoId.replace("\\", "\\\\").replace("'", "\\'")
        // kind 0 loads the video; any other value cues it.
        when (kind) {
            0 -> (player as WebView).loadUrl("javascript:loadVideo('$safeVideoId', $seconds)")
            else -> (player as WebView).loadUrl("javascript:cueVideo('$safeVideoId', $seconds)")
        }
    }
}
