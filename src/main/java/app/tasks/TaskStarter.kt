package app.tasks

/** Told how a started task ended: with a result, a failure, or cancelled. */
interface TaskStarter {
    fun onSuccess(o: Any?)

    fun onFailure(e: Exception)

    fun countDownLatch()
}
