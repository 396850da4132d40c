package app.startup

import com.galbefen.Main
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Base of the start-up security checks. A check collects key/value details while it runs
 * ([addPendingPair] for what it found, [addEventPair] for how it went) and records its
 * [Result2] under a name; the details of a failed check go out through the config's
 * EventDispatcher.
 */
abstract class BatchRecorder(val config: AppConfig) : CyclingIconClickListener {

    val pendingPairs: MutableMap<String, String> = LinkedHashMap()

    val eventPairs: MutableMap<String, String> = LinkedHashMap()

    val results: MutableMap<String, Result2> = LinkedHashMap()

    val flags: MutableMap<String, Boolean> = LinkedHashMap()

    override fun attach(main: Main) {
        start(main)
    }

    open fun start(activity: Main) {
        initialize(activity)
    }

    open fun initialize(main: Main) {}

    @Synchronized
    fun addPendingPair(key: String, value: String) {
        pendingPairs[key] = value
    }

    @Synchronized
    fun addEventPair(key: String, value: String) {
        eventPairs[key] = value
    }

    @Synchronized
    fun recordResult(name: String, result: Result2) {
        results[name] = result
        if (!result.passed) {
            (config.eventDispatcher as EventDispatcher).dispatch(name, LinkedHashMap(pendingPairs))
        }
    }

    @Synchronized
    fun markSucceeded(name: String) {
        flags[name] = true
    }

    @Synchronized
    fun markFailed(name: String) {
        flags[name] = false
    }

    companion object {
        /** How long one check may run before it counts as not finished in time. */
        const val TIME_LIMIT_MS = 10_000L

        private val executor = Executors.newCachedThreadPool()

        /** Runs [task] on a worker thread and waits for its result at most [TIME_LIMIT_MS]. */
        @JvmStatic
        fun runTimedCall(task: () -> Any): Result2 {
            val future = executor.submit(Callable { task() })
            return try {
                future.get(TIME_LIMIT_MS, TimeUnit.MILLISECONDS) as? Result2 ?: Result2(true, false, true)
            } catch (e: TimeoutException) {
                future.cancel(true)
                Result2(true, false, false)
            } catch (e: ExecutionException) {
                Result2(true, false, true)
            } catch (e: InterruptedException) {
                Result2(true, false, true)
            }
        }
    }
}
