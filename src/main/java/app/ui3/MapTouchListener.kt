package app.ui3

import app.model2.RouteStop
import app.model2.StopEta
import app.quicksearch.QuickSearchDialogs

/**
 * A row tap in one of the quick search sheet's lists, by kind: 0 a bus stop (RouteStop), 1 a rail
 * station (StationStop), 2 a bookmark and 4 a keyword result (StopEta), 3 a history keyword
 * (String), which goes back into the search field. The stop and place taps go through the
 * activity's quick search detail handlers, opened from the sheet's view and keyword. R is Boolean
 * for the history list (the tap is handled) and Unit for the others.
 */
class MapTouchListener<R>(private val owner: NewQuickSearchDialog, private val kind: Int) : (Any?) -> R {
    override fun invoke(data: Any?): R {
        val host = owner.activity.quickSearchDialogs
        host.fromView = owner.lastFromView
        val keyword = owner.lastRouteType
        when (kind) {
            0 -> {
                QuickSearchDialogs.handleQuickSearchClick(host, data as RouteStop, keyword)
                // From route search the stop fills the chosen end, so the sheet closes with it.
                if (owner.lastFromView == "routeSearchView") owner.dismissDialog()
            }
            1 -> SearchItemClickHandler(host, keyword, 3).invoke(data)
            2 -> {
                QuickSearchDialogs.handleSearchItemClick(host, data as StopEta)
                if (owner.lastFromView != "homeView" && owner.lastFromView != "xbi2ContentView") owner.dismissDialog()
            }
            3 -> {
                val text = data as String
                owner.poiDialogSearchField.setText(text)
                owner.poiDialogSearchField.setSelection(text.length)
                return true as R
            }
            else -> {
                SearchItemClickHandler(host, keyword, 1).invoke(data)
                if (owner.lastFromView != "homeView" && owner.lastFromView != "xbi2ContentView") owner.dismissDialog()
            }
        }
        return Unit as R
    }
}
