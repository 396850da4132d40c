package app.youtube.player

import android.graphics.Bitmap
import android.webkit.WebChromeClient

/**
 * The embedded player page's chrome client (kind 0): a page without a poster image gets a 1x1
 * one, so the web view draws no default grey play button before the video starts.
 */
class PlayerChromeClient(val kind: Int) : WebChromeClient() {
    override fun getDefaultVideoPoster(): Bitmap? =
        super.getDefaultVideoPoster() ?: Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)
}
