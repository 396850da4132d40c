package app.routesearch

import android.location.Location

/** Location updates while the route search page is shown: the result list keeps the fix. */
class MapTouchListener(private val view: RouteSearchView) : (Location?) -> Unit {
    override fun invoke(location: Location?) {
        view.resultListController.updateLocation(location)
    }
}
