/*
 * Receives the result of running an event script. Any result other than "true" is only logged. A
 * "true" result is logged and, 100 ms later, shows the owner's web views through UiStateRunnable
 * action 1.
 */
package app.ui4

import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback

class EventResultCallback(
    private val jsEventCode: String,
    private val owner: NewWebView
) : ValueCallback<String> {
    override fun onReceiveValue(s: String?) {
        if (s != "true") {
            app.util2.Helpers.logConcat("Event dispatch failed Event:", jsEventCode, " result:", s)
        } else {
            app.util2.UiHelper.logDebug("Event dispatch success Event:$jsEventCode result:$s")
            Handler(Looper.getMainLooper()).postDelayed(UiStateRunnable(owner, 1), 100)
        }
    }
}
