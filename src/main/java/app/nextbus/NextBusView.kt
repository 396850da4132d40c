package app.nextbus

import com.galbefen.MainActivity

/**
 * The next bus page, made on first use by MainActivity (getNextBusView). No class of the tree
 * plays that role and nothing in the app opens it yet; inferred from its one caller, the route
 * search page's theme reset, which stops and starts its auto refresh so that the refresh picks
 * up the new state. While started, the page's refresh task (refreshTask) runs every 60 s, as the
 * route search page's own auto refresh does.
 */
class NextBusView(val activity: MainActivity) {
    var refreshTask: Runnable? = null
    private val tick = object : Runnable {
        override fun run() {
            refreshTask?.run()
            activity.uiHandler.postDelayed(this, 60000)
        }
    }

    fun stopAutoRefresh() = activity.uiHandler.removeCallbacks(tick)

    fun startAutoRefresh() {
        stopAutoRefresh()
        tick.run()
    }
}
