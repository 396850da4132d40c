package app.tasks

/** Releases whoever waits for the start of a task. */
interface TaskStarter {
    fun countDownLatch()
}
