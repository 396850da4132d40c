package app.shared

/** Holds one object for a task that runs later. */
open class ObjectHolder(val target: Any?)
