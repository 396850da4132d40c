/*
 * Handles the result of a readiness check run in the web view. On "true" it runs the event script
 * and passes that script's result to EventResultCallback. Otherwise it reposts the dispatcher
 * every 500 ms until the retry limit, then reports the page as not ready.
 */
package app.ui4

import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback

class EventDispatchCallback(
    private val owner: NewWebView,
    private val jsEventCode: String,
    private val eventName: String,
    private val runnable: EventDispatcher
) : ValueCallback<String> {
    override fun onReceiveValue(s: String?) {
        // evaluateJavascript delivers its result JSON-encoded, so a boolean true arrives as the
        // string "true"; null or any other value counts as not ready.
        if (s == "true") {
            owner.webLayout.newWebViewWebView.evaluateJavascript(jsEventCode, EventResultCallback(jsEventCode, owner))
        } else {
            app.util2.UiHelper.logDebug("Event dispatch retry $eventName count ${runnable.getCount()}")
            // Every failed check counts; retries stop after 100 attempts
            val previousCount = runnable.getCount()
            runnable.setCount(previousCount + 1)
            // The check uses the count from before the increment. With a starting count of 0,
            // failures at counts 0 through 99 repost the dispatcher, and the failure at count 100
            // calls handleVueNotReady.
            if (previousCount < 100) {
                Handler(Looper.getMainLooper()).postDelayed(runnable, 500)
            } else {
                owner.handleVueNotReady()
            }
        }
    }
}
