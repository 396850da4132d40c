/*
 * Starts a journey-time fetch for the owner's activity, passing RefreshAction(owner, 0), which
 * re-renders without stopping the refresh indicator.
 */
package app.journey

import app.journeytime.JourneyTimes

suspend fun JourneyTimeView.autoRefreshCoroutine() {
    val owner = this
    JourneyTimes.fetch(owner.getActivity(), RefreshAction(owner, 0))
}
