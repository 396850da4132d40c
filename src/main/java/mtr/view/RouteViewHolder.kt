package mtr.view

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galbefen.MainActivity

/**
 * Two roles under one name: the MTR route page of [activity] (made with its page type), and the
 * views of one cycling row in the route search results.
 */
class RouteViewHolder {
    var activity: MainActivity? = null
    var type = 0

    lateinit var roteSearchCyclingWarningLabel: TextView
    lateinit var routeSearchCyclingDirectionIcon: ImageView
    lateinit var routeSearchCyclingDistanceLabel: TextView
    lateinit var routeSearchCyclingView: LinearLayout
    lateinit var routeSearchCyclingLocationLabel: TextView
    lateinit var routeSearchCyclingDetailView: LinearLayout
    lateinit var routeSearchCyclingIconView: LinearLayout
    lateinit var routeSearchCyclingWarningView: LinearLayout

    constructor(activity: MainActivity, type: Int) {
        this.activity = activity
        this.type = type
    }

    constructor(
        warningLabel: TextView, directionImg: ImageView, distanceLabel: TextView, layout: LinearLayout,
        locationLabel: TextView, menuView: LinearLayout, warningImgView: LinearLayout, warningView: LinearLayout
    ) {
        roteSearchCyclingWarningLabel = warningLabel
        routeSearchCyclingDirectionIcon = directionImg
        routeSearchCyclingDistanceLabel = distanceLabel
        routeSearchCyclingView = layout
        routeSearchCyclingLocationLabel = locationLabel
        routeSearchCyclingDetailView = menuView
        routeSearchCyclingIconView = warningImgView
        routeSearchCyclingWarningView = warningView
    }
}
