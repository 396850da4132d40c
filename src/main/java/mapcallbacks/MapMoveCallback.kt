package mapcallbacks

import app.routesearch.RouteSearchView

/**
 * Called when the map stops moving. kind 11 is the route search page, whose cycling layers
 * follow the map.
 */
class MapMoveCallback(private val kind: Int, private val view: RouteSearchView) : () -> Unit {
    override fun invoke() {
        if (kind == 11 && view.currentMenu == "CYCLING") {
            view.refreshMapOverlays()
        }
    }
}
