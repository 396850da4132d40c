/*
 * Callback for the TCSS call that only logs for kind 0; any other kind does nothing.
 */
package app.routesearch

import app.util2.UiHelper

class TcssCallback(private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> UiHelper.debug("getTCSS call back")
            else -> Unit
        }
    }

    companion object {
        val logging = TcssCallback(0)
        val noop = TcssCallback(1)
    }
}
