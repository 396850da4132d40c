package app.tasks

/** Gives the work for a request, or null when it has none. */
interface TaskCallback {
    fun provideTask(request: TaskRequest): Any?
}
