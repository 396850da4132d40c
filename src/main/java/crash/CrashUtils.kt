package crash

import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import task.TaskHandle

object CrashUtils {
    /** How long a crashing thread waits for its report to be written. */
    private const val TIMEOUT_SECONDS = 4L

    /** Waits for the task, even on the main thread; throws TimeoutException when it takes too long. */
    @JvmStatic
    @Throws(TimeoutException::class)
    fun awaitTask(task: TaskHandle): Any? = task.future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS)
}
