package app.bottommenu

/**
 * Runnable posted by [RouteDetailView] and its listeners.
 *
 * mode=1: zoom the map to the route bounds
 * otherwise: stopAdapter.notifyDataSetChanged() — refresh the stop list
 *
 * @param owner  the [RouteDetailView] that owns the adapter and map
 * @param mode   1 = map zoom, otherwise adapter refresh
 */
class RouteRefreshRunnable(
    val owner: RouteDetailView,
    val mode: Int
) : Runnable {

    override fun run() {
        val owner = owner
        // Any mode other than 1 refreshes the stop list, and stopAdapter must be set or the !!
        // throws.
        when (mode) {
            1 -> owner.map.fitBounds(owner.minLat, owner.minLon, owner.maxLat, owner.maxLon)
            else -> owner.routeDetailAdapter!!.notifyDataSetChanged()
        }
    }
}
