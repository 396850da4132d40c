/*
 * Runnable that logs timeoutMillis and calls onTimeout only while the owner's isLoaded is false;
 * once loaded, running it does nothing.
 */
package app.ui4

class WebViewTimeoutRunnable(
    private val owner: NewWebView,
    private val timeoutMillis: Long,
    private val onTimeout: () -> Unit
) : Runnable {
    override fun run() {
        if (!owner.isLoaded) {
            app.util2.UiHelper.logDebug("webView timeout $timeoutMillis")
            onTimeout()
        }
    }
}
