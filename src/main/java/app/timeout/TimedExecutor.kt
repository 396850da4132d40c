/*
 * Runs a block on TimeoutExecutors.executor and waits at most timeoutMs for it, returning the
 * value or the failure as a Result. Any failure, including a failed submit, ends up inside the
 * Result and is not thrown.
 */
package app.timeout

import app.concurrent.TimedTask
import app.executor.TimeoutExecutors
import app.report.ErrorReporter
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference

object TimedExecutor {

  fun <T> runWithTimeout(
      timeoutMs: Long,
      block: () -> T,
  ): Result<T> {
    // Filled with the worker thread so its stack trace can be reported on timeout
    val workerThread = AtomicReference<Thread?>(null)
    // When NestedCallFlag.flag holds true, an IllegalStateException is only reported, and the
    // block still runs.
    val flag = NestedCallFlag.flag.get()
    if (flag == true) {
      ErrorReporter.report(IllegalStateException())
    }
    return runCatching {
      TimeoutExecutors.executor.submit(TimedTask(1, workerThread, block))
    }.mapCatching { future ->
      val result = runCatching {
        future.get(timeoutMs, TimeUnit.MILLISECONDS)
      }.recoverCatching {
        when (it) {
          is TimeoutException -> {
            // A timeout is rethrown as ExecutionTimeoutException, with the worker's current frames
            // taken while it may still be running.
            throw ExecutionTimeoutException(
                timeoutException = it,
                threadStackTrace = workerThread.get()?.stackTrace?.filterNotNull(),
            )
          }
          else -> throw it
        }
      }
      // After any failure the task is cancelled with interruption, and an exception from cancel
      // itself is discarded.
      result.exceptionOrNull()?.let {
        runCatching {
          future.cancel(true)
        }
      }
      result.getOrThrow()
    }
  }
}
