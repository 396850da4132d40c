package crash

import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import task.TaskHandle

/** Writes the reports of fatal crashes, one file each, under reportDir; its work runs on one background thread. */
class CrashController(@JvmField val reportDir: File) {
    @JvmField val worker = Worker(Executors.newSingleThreadExecutor())

    /** Writes the report of a crash: when, on which thread, and the stack trace. */
    fun writeFatal(timestamp: Long, ex: Throwable, thread: Thread) {
        reportDir.mkdirs()
        File(reportDir, "fatal_$timestamp.txt").writeText(
            "time=$timestamp\nthread=${thread.name}\n${ex.stackTraceToString()}"
        )
    }

    class Worker(private val executor: ExecutorService) {
        fun submitTask(task: Callable<*>): TaskHandle = TaskHandle(executor.submit(task))
    }
}
