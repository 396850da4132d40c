package app.tasks

/** Runs after a task finishes and gives the next result. */
interface TaskContinuation {
    fun then(task: Task): Any?
}
