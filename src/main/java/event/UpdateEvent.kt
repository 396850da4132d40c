package event

/** Tells that a job's update has arrived, with its value. */
class UpdateEvent(@JvmField val value: Any?)
