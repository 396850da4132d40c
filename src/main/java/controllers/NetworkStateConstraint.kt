package controllers

import trackers.TrackerSet
import workmodel.JobSpec

/** Work that needs an unmetered network waits while the network is missing or metered. */
class NetworkStateConstraint(tracker: TrackerSet.Tracker<TrackerSet.NetworkState>) : ConstraintController(tracker) {
    override fun appliesTo(workSpec: JobSpec) = workSpec.requiredNetwork == JobSpec.NETWORK_UNMETERED
    override fun isBlocked(state: Any?) = (state as TrackerSet.NetworkState).let { !it.isConnected || it.isMetered }
}
