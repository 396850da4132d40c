package callbacks

import app.routesearch.RouteSearchView
import app.routesearch.RouteViewState
import status.StatusReporter

/**
 * Called when a refresh of the route search result ends. kind 3 is the route search page: it
 * marks the result refreshed and schedules the next refresh.
 */
class RouteSearchCallback(private val kind: Int, private val view: RouteSearchView) : () -> Unit {
    override fun invoke() {
        StatusReporter.report(view.activity, RouteViewState.UPDATED)
        if (kind == 3) {
            view.startAutoRefresh()
        }
    }
}
