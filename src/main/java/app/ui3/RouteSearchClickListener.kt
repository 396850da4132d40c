/*
 * Click handler pairing a DialogController with a route search panel. Mode 0 shows a loading title
 * with the progress bar, closes the dialog and starts a route search; mode 1 stops the panel's API
 * requests and closes the dialog.
 */
package app.ui3

import android.view.View
import app.routesearch.RouteSearchPanel
import com.galbefen.R

class RouteSearchClickListener : View.OnClickListener {

    private val mode: Int

    private val owner: DialogController
    private val routeSearchContentView: RouteSearchPanel

    constructor(owner: DialogController, routeSearchContentView: RouteSearchPanel) {
        mode = 0
        this.owner = owner
        this.routeSearchContentView = routeSearchContentView
    }

    /**
     * Both constructors take the same two objects, so argument order alone selects the mode:
     * controller first gives 0, panel first gives 1.
     */
    constructor(routeSearchContentView: RouteSearchPanel, owner: DialogController) {
        mode = 1
        this.owner = owner
        this.routeSearchContentView = routeSearchContentView
    }

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                val owner: DialogController = this.owner
                val routeSearchContentView: RouteSearchPanel = this.routeSearchContentView
                // The loading state replaces the icon and message before close is called.
                owner.progressBar.visibility = View.VISIBLE
                owner.icon.visibility = View.GONE
                owner.titleView.visibility = View.VISIBLE
                owner.messageLayout.visibility = View.GONE
                owner.titleView.text = owner.context.getString(R.string.general_loading)
                owner.close()
                routeSearchContentView.startRouteSearch()
            }
            else -> {
                val routeSearchContentView: RouteSearchPanel = this.routeSearchContentView
                val owner: DialogController = this.owner
                routeSearchContentView.stopApiRequests()
                owner.close()
            }
        }
    }
}
