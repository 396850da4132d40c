package tracking

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Runs error reports one after the other off the caller's thread. */
object AnalyticsTracker {
    private val executor = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun getInstance(): Executor = executor

    @JvmStatic
    fun submit(executor: Executor, task: Runnable) = executor.execute(task)
}
