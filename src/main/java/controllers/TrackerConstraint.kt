package controllers

import trackers.TrackerSet
import workmodel.JobSpec

/**
 * A condition read straight from a tracker: kind 0 charging, 1 battery not low, 4 storage not
 * low; kinds 2 and 3 read the network tracker for connected and not-roaming networks.
 */
class TrackerConstraint(tracker: TrackerSet.Tracker<*>, private val kind: Int = 1) : ConstraintController(tracker) {

    override fun appliesTo(workSpec: JobSpec): Boolean = when (kind) {
        0 -> workSpec.requiresCharging
        1 -> workSpec.requiresBatteryNotLow
        4 -> workSpec.requiresStorageNotLow
        2 -> workSpec.requiredNetwork == JobSpec.NETWORK_CONNECTED
        3 -> workSpec.requiredNetwork == JobSpec.NETWORK_NOT_ROAMING
        else -> false
    }

    override fun isBlocked(state: Any?): Boolean = when (kind) {
        2 -> !(state as TrackerSet.NetworkState).isConnected
        3 -> (state as TrackerSet.NetworkState).let { !it.isConnected || !it.isNotRoaming }
        else -> state != true
    }
}
