package app.tasks

/** Runs the work it was given. */
interface TaskListener {
    fun runTask()
}
