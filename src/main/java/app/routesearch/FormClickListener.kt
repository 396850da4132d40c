package app.routesearch

import android.view.View
import com.galbefen.R

/**
 * Clicks on the route search form. kind: 0 origin, 1 destination (both open the quick search for
 * that end), 2 closes the include point, 3 edits the include point, 4 clears the origin, 5 clears
 * the destination, 6 swaps origin and destination.
 */
class FormClickListener(private val form: RouteSearchForm, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val a = form.activity
        when (kind) {
            0 -> {
                a.routeSearchTarget = "S"
                a.getQuickSearchDialog().buildDialog("routeSearchView", a.originName)
            }
            1 -> {
                a.routeSearchTarget = "E"
                a.getQuickSearchDialog().buildDialog("routeSearchView", a.destName)
            }
            2 -> {
                a.viaLat = 0.0
                a.viaLon = 0.0
                a.viaName = ""
                form.showIncludePoint(false)
                a.getRouteSearchView().updateStartLocation(false)
            }
            3 -> {
                a.routeSearchTarget = "V"
                a.getQuickSearchDialog().buildDialog("routeSearchView", a.viaName)
            }
            4 -> {
                a.originLat = 0.0
                a.originLon = 0.0
                a.originName = ""
                a.originAddress = ""
                a.originRef = ""
                form.updateLabels()
            }
            5 -> {
                a.destLat = 0.0
                a.destLon = 0.0
                a.destName = ""
                a.destAddress = ""
                a.destRef = ""
                form.updateLabels()
            }
            else -> {
                // Every field of the two ends changes place, then the search runs again for the
                // current mode.
                val lat = a.originLat
                val lon = a.originLon
                val name = a.originName
                val address = a.originAddress
                val ref = a.originRef
                a.originLat = a.destLat
                a.originLon = a.destLon
                a.originName = a.destName
                a.originAddress = a.destAddress
                a.originRef = a.destRef
                a.destLat = lat
                a.destLon = lon
                a.destName = name
                a.destAddress = address
                a.destRef = ref
                view?.contentDescription = a.getString(R.string.route_search_reverse) + a.getString(R.string.talkback_button)
                form.updateLabels()
                a.getRouteSearchView().search(a.getRouteSearchView().currentMenu)
            }
        }
    }
}
