package app.routesearch

import app.model2.AccessInfo
import app.model2.MapMarker

/**
 * Forwards a clicked item to the owning detail view: access items for
 * kinds 6 to 9, point items for every other kind.
 */
class RouteEventHandler(
    private val owner: RouteSearchP2pDetailView,
    private val kind: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        // Kinds 0 to 5 are the shrink and expand handlers of legs 1 to 3; a value of another type
        // throws ClassCastException.
        when (kind) {
            0, 1, 2, 3, 4, 5 -> RouteSearchP2pDetailView.onPointClicked(owner, value as MapMarker)
            6, 7, 8, 9 -> RouteSearchP2pDetailView.onWalkRouteClicked(owner, value as AccessInfo)
            else -> RouteSearchP2pDetailView.onPointClicked(owner, value as MapMarker)
        }
    }
}
