package app.routesearch

/**
 * State of the route search result: first shown, refreshing, or refreshed. The companion is the
 * callback given to a TCSS reload, after which the result needs nothing more.
 */
enum class RouteViewState {
    INITIAL,
    UPDATING,
    UPDATED;

    companion object : () -> Unit {
        var last = INITIAL

        override fun invoke() {
            last = UPDATED
        }
    }
}
