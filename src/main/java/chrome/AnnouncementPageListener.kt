package chrome

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

/**
 * Chrome client of the bundled notice pages; kind names the page in the log of their console
 * messages.
 */
class AnnouncementPageListener(private val kind: Int) : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Log.d("AnnouncementPage", "[$kind] " + consoleMessage.message())
        return true
    }
}
