/*
 * Passes a tapped route list item to the detail view's onStopClicked, with false and no third
 * argument.
 */
package app.bottommenu

import app.model2.RouteStopEta

/** Handles route list item clicks */
class RouteListCallback(private val fragment: RouteDetailView, private val actionType: Int) : (Any?) -> Unit {
    override fun invoke(routeListData: Any?) {
        when (actionType) {
            0 -> {
                fragment.onStopClicked(false, routeListData as RouteStopEta, null)
            }
            else -> {
                // The item must be a RouteStopEta; any other type, or null, throws a cast
                // exception.
                val selectedRoute = routeListData as RouteStopEta
                fragment.onStopClicked(false, selectedRoute, null)
            }
        }
    }
}
