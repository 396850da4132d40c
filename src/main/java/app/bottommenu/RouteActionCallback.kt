package app.bottommenu

/** Moves the map camera for the route detail view */
class RouteActionCallback(private val fragment: RouteDetailView, private val actionType: Int) : () -> Unit {
    override fun invoke() {
        when (actionType) {
            0 -> { // Fit the route line
                // A line with no points is skipped, so the camera is not fitted to an empty line.
                if (fragment.routeLine.points.size > 0)
                    fragment.map.fitToLine(fragment.routeLine.id, true)
            }
            1 -> { // Fit the route line and refresh the overlays
                if (fragment.routeLine.points.size > 0) {
                    fragment.map.fitToLine(fragment.routeLine.id, true)
                    fragment.fixOverlays()
                }
            }
            else -> { // Centre on the clicked position
                // Any action type other than 0 or 1 centres here at fixed zoom 17.
                fragment.map.moveCameraTo(fragment.clickedLat, fragment.clickedLon, 17)
            }
        }
    }
}
