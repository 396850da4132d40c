package controllers

import trackers.TrackerSet
import workmodel.JobSpec

/** One device condition of a piece of work, read from a tracker. */
abstract class ConstraintController(val tracker: TrackerSet.Tracker<*>) {
    /** Whether the work waits for this condition at all. */
    abstract fun appliesTo(workSpec: JobSpec): Boolean

    /** Whether the tracker's state keeps the work waiting. */
    abstract fun isBlocked(state: Any?): Boolean
}
