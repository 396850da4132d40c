/*
 * Applies route IDs picked in a quick-search dialog, then dismisses that dialog in every case.
 * Adding to favourites while route result and route search are both visible puts the IDs into the
 * selected set and refreshes results from the cycling JSON; otherwise, only if route search is
 * visible, they join the alternative routes and a new search starts.
 */
package app.ui3

import android.view.View
import android.widget.ImageView
import app.quicksearch.QuickSearchDialogs
import com.galbefen.Main
import com.galbefen.MainActivity

class RouteAddClickListener(private val addToFavourites: Boolean, private val owner: QuickSearchDialogs, private val routeIDs: ArrayList<String>) : View.OnClickListener {
    override fun onClick(view: View?) {
        val owner = this.owner
        val routeIDs = this.routeIDs
        val activity = owner.context as MainActivity
        if (addToFavourites && activity.isRouteResultVisible() && activity.isRouteSearchVisible()) {
            activity.routeResultContentView.selectedRouteIDs.addAll(routeIDs)
            val routeSearchContentView = activity.routeSearchPage.routeSearchContentView
            routeSearchContentView.activity.routeResultContentView.refreshRoutes(routeSearchContentView.cyclingRouteJson)
        }
        else {
            if (activity.isRouteSearchVisible()) {
                val alternativeRoutes = activity.routeSearchPage.routeSearchContentView.alternativeRoutes
                alternativeRoutes.addAll(routeIDs)
                // In ride mode the header switch is clicked before the search starts.
                if (Main.routeRideMode) {
                    (activity.routeSearchPage.header.binding.switchButton as ImageView).performClick()
                }
                activity.routeSearchPage.routeSearchContentView.startRouteSearch(true)
            }
        }
        (owner.dialog as android.app.Dialog).dismiss()
    }
}
