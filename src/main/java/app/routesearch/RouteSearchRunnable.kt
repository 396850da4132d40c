package app.routesearch

/**
 * kind 0 loads the cycling layers (on a worker thread), kind 1 lays out the page once it is on
 * screen (on the UI thread).
 */
class RouteSearchRunnable(private val view: RouteSearchView, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) {
            view.loadCyclingData()
            view.checkCyclingCarPark()
        } else {
            view.updateHeader()
            view.refreshMapOverlays()
        }
    }
}
