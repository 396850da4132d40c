/*
 * Route arguments for route planning: optional start and destination points, up to three
 * waypoints, and a required venue id.
 */
package com.bramerel.dropin.core.ui.screen.navigation

import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.ui.route.Routes

class RouteNavigationRoute(
    internal val startPoint: DirectPoint? = null,
    internal val desPoint: DirectPoint? = null,
    internal val wayPoints: List<DirectPoint> = emptyList(),
    internal val boundVenueId: String,
) : Routes {
    init {
        // Four or more waypoints throw IllegalArgumentException at construction, while zero to
        // three pass.
        if (wayPoints.size > 3) {
            throw IllegalArgumentException("wayPoints max size is 3!")
        }
    }
}
