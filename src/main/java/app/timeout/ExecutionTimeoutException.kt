/*
 * Wraps a TimeoutException with the worker thread's stack trace, which is null when no thread was
 * captured.
 */
package app.timeout

import java.util.concurrent.TimeoutException

class ExecutionTimeoutException(
    timeoutException: TimeoutException,
    @JvmField val threadStackTrace: List<StackTraceElement>?
) : Exception(timeoutException) {

  /**
   * Frames are joined with commas, and a null trace appears as the text "null".
   */
  override val message: String
    get() = "The execution took too long to complete. " +
        "Original exception: $cause, execution thread stacktrace: " +
        "${threadStackTrace?.joinToString(transform = StackTraceFormatter.instance)}."
}
