/*
 * Handles taps on the route search form, choosing an action by the kind given at construction.
 * Kinds 0, 1, 2 and 5 start a ride, drive or walking search through routeSearchView, some after
 * resetting a tab index or drive mode. Kinds 3 and 4 open point selection for the start or end.
 * Any other kind swaps origin and destination, resets the shared route modes and either reruns the
 * search or refreshes the labels.
 */
package app.routesearch

import android.view.View

class RouteClickListener(val host: RouteSearchForm, val kind: Int) : View.OnClickListener {

    /**
     * Starts a search of the given type on routeSearchView and changes no other state.
     */
    private fun clearOriginAndNavigate(panel: RouteSearchForm, typeKey: String) {
        panel.activity.routeSearchView.search(typeKey)
    }

    /**
     * The drive mode is set before the search so that the search runs with it.
     */
    private fun clearOriginAndNavigateDrive(panel: RouteSearchForm, flag: Boolean) {
        panel.activity.routeSearchView.setDriveMode(flag)
        panel.activity.routeSearchView.search("DRIVE")
    }

    private fun clearOriginAndNavigateWalking(panel: RouteSearchForm, typeKey: String) {
        panel.activity.routeSearchView.walkTabIndex = 0
        panel.activity.routeSearchView.search(typeKey)
    }

    /**
     * Records which point is being picked before opening the search. When coming from the cycling
     * view, the quick search dialog is opened over that view; otherwise the route search page is
     * shown with empty input.
     */
    private fun openSearchOrNavigate(panel: RouteSearchForm, searchType: String) {
        val activity = panel.activity
        activity.searchPointType = searchType
        val activityRef = panel.activity
        if (activityRef.routeSearchView.previousView == "CyclingView") {
            app.ui3.QuickSearchDialog.openSearch(activityRef.poiSearchDialog(), "CyclingView", searchType)
            val viewMap = activityRef.cyclingView.rootView()
            com.galbefen.MainActivity.showContent(activityRef, viewMap)
        } else {
            activityRef.routeSearchPage.prepareSearch()
            com.galbefen.MainActivity.showContent(activityRef, activityRef.routeSearchPage.createLayout())
            activityRef.routeSearchPage.clearInput()
            // "S" searches from the origin name, "E" from the destination name
            var query = if (searchType == "S") activityRef.originName else activityRef.destName
            // Every configured suffix is removed from the tracked query, so a name such as "X"
            // followed by a suffix is tracked as "X".
            for (suffix in com.galbefen.Main.routeTypeSuffixes) {
                val token = suffix.toString()
                if (query.contains(token)) query = query.replace(token, "")
            }
            activityRef.screenTracker().trackScreen("routeSearchView", query)
        }
    }

    override fun onClick(view: View) {
        when (this.kind) {
            // Kinds 1 and 2 reset the drive or walk tab to its first entry before searching, so
            // the results open on that tab.
            0 -> clearOriginAndNavigate(host, "RIDE")
            1 -> {
                host.activity.routeSearchView.driveTabIndex = 0
                host.activity.routeSearchView.search("DRIVE")
            }
            2 -> clearOriginAndNavigateWalking(host, "WALKING")
            3 -> openSearchOrNavigate(host, "S")
            4 -> openSearchOrNavigate(host, "E")
            5 -> clearOriginAndNavigateDrive(host, false)
            else -> {
                val activity = host.activity
                com.galbefen.Main.routeSelected = false
                com.galbefen.Main.selectedRouteNumber = ""
                com.galbefen.Main.selectedRouteBound = ""
                // The origin values are copied first because the origin fields are overwritten
                // before the destination receives them.
                val previousOriginName = activity.originName
                val previousOriginLat = activity.originLat
                val previousOriginLng = activity.originLng
                val previousOriginCode = activity.originCode
                val previousOriginDetail = activity.originDetail
                val panelBinding = host.binding
                (panelBinding.zoomS4View as android.widget.TextView).text = activity.destName
                val spareId = activity.originName
                panelBinding.zoom0Label.text = spareId
                activity.originName = activity.destName
                activity.originLat = activity.destLat
                activity.originLng = activity.destLng
                activity.originCode = activity.destCode
                activity.originDetail = activity.destDetail
                activity.destName = previousOriginName
                activity.destLat = previousOriginLat
                activity.destLng = previousOriginLng
                activity.destCode = previousOriginCode
                activity.destDetail = previousOriginDetail
                // All four modes go back to "along" so the rerun search does not keep a mode
                // chosen for the previous direction.
                com.galbefen.Main.transitRouteMode = "along"
                com.galbefen.Main.driveRouteMode = "along"
                com.galbefen.Main.walkRouteMode = "along"
                com.galbefen.Main.cycleRouteMode = "along"
                // A search runs only when both names are filled; with either one empty, only the
                // labels are updated.
                if (activity.originName.isNotEmpty() && activity.destName.isNotEmpty()) {
                    // resultMode 0 uses the activity's loading dialog; any other mode uses the
                    // helper with the progress view.
                    if (activity.routeSearchView.resultListController.resultMode == 0) {
                        val loadingText = activity.getString(com.galbefen.R.string.general_loading)
                        activity.loadingDialog.show(loadingText)
                    } else {
                        app.util2.Helpers.showLoadingDialog(activity, com.galbefen.R.string.general_loading, "context.getString(R.string.general_loading)", activity.progressView, true)
                    }
                    activity.routeSearchView.resultListController.startRouteSearch()
                } else {
                    host.updateLabels()
                }
            }
        }
    }
}
