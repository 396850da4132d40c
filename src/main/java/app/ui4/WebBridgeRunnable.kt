/*
 * Runnable that queues a ThemeChange event carrying payload as the theme when actionType is 0; any
 * other value passes payload to updateTitle.
 */
package app.ui4

class WebBridgeRunnable(
    private val owner: NewWebView,
    private val payload: String,
    private val actionType: Int
) : Runnable {
    override fun run() {
        when (actionType) {
            0 -> owner.enqueueEvent("ThemeChange", "{ theme: '$payload' }")
            1 -> owner.updateTitle(payload)
            else -> owner.updateTitle(payload)
        }
    }
}
