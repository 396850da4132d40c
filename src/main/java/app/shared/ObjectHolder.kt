package app.shared

/** Holds one object for a task that runs later. */
class ObjectHolder(val target: Any?)
