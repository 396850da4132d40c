package app.work

/** Runs units of work and tells its listeners when each ends; listeners changes only under lock. */
class WorkProcessor {
    val lock = Any()
    val listeners = ArrayList<WorkListener>()
}
