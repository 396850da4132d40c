/*
 * Runs as a suspending function that ignores its coroutine scope and calls loadTcss with the
 * stored view's activity and RouteViewState.
 */
package app.routesearch

import app.cycle.loadTcss
import kotlinx.coroutines.CoroutineScope

class AutoRefreshAction(routeSearchView: RouteSearchView) : suspend (CoroutineScope) -> Unit {
    val routeSearchView: RouteSearchView

    init {
        @Suppress("NAME_SHADOWING")
        var routeSearchView = routeSearchView
        this.routeSearchView = routeSearchView
    }

    override suspend fun invoke(scope: CoroutineScope) {
        val tmp = this.routeSearchView
        loadTcss(tmp.activity, RouteViewState)
    }
}
