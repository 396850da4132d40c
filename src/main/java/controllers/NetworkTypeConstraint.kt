package controllers

import trackers.TrackerSet
import workmodel.JobSpec

/** Work that needs a metered network waits while the network is missing or unmetered. */
class NetworkTypeConstraint(tracker: TrackerSet.Tracker<TrackerSet.NetworkState>) : ConstraintController(tracker) {
    override fun appliesTo(workSpec: JobSpec) = workSpec.requiredNetwork == JobSpec.NETWORK_METERED
    override fun isBlocked(state: Any?) = (state as TrackerSet.NetworkState).let { !it.isConnected || !it.isMetered }
}
