package stream

import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit

/**
 * A policy on how much time to spend on a task before giving up. Callers may
 * [set the timeout duration][timeout], [set a deadline][deadlineNanoTime],
 * or [clear the timeout][clearTimeout].
 *
 *
 * By default timeout does not have a deadline.
 */
open class Timeout {
    /**
     * Whether this timeout has a deadline.
     */
    @JvmField
    var hasDeadline = false
    /**
     * The [nano time][System.nanoTime] when the deadline will be reached.
     */
    @JvmField
    var deadlineNanoTime: Long = 0
    /**
     * The timeout duration in nanoseconds, or 0 for no timeout.
     */
    @JvmField
    var timeoutNanos: Long = 0

    /**
     * Clears the deadline.
     */
    open fun clearDeadline(): Timeout {
        // deadlineNanoTime keeps its old value; hasDeadline alone decides whether it counts.
        hasDeadline = false
        return this
    }

    /**
     * Returns true if this timeout has a deadline.
     */
    open fun hasDeadline(): Boolean {
        return hasDeadline
    }

    /**
     * Returns the [nano time][System.nanoTime] when the deadline will be reached.
     * @throws [IllegalStateException] if no deadline is set.
     */
    open fun deadlineNanoTime(): Long {
        check(hasDeadline) { "No deadline" }
        return deadlineNanoTime
    }

    /**
     * Sets the timeout duration to `duration` in `unit`.
     *
     * @param unit `TimeUnit` for `duration`
     */
    open fun timeout(duration: Long, unit: TimeUnit): Timeout {
        // Zero is allowed and means no timeout.
        require(duration >= 0) { "timeout < 0: $duration" }

        // For example, 5 SECONDS is stored as 5000000000.
        timeoutNanos = unit.toNanos(duration)
        return this
    }

    /**
     * Clears the timeout.
     */
    open fun clearTimeout(): Timeout {
        // The deadline is independent and stays as it is.
        timeoutNanos = 0
        return this
    }

    /**
     * Sets an absolute deadline, as a [System.nanoTime] value, on the task for which
     * this timeout will be used.
     */
    open fun deadlineNanoTime(deadlineNanoTime: Long): Timeout {
        hasDeadline = true
        this.deadlineNanoTime = deadlineNanoTime
        return this
    }

    /**
     * Throws an [InterruptedIOException] if the deadline has been reached or if the current
     * thread has been interrupted.
     */
    @Throws(InterruptedIOException::class)
    open fun throwIfReached() {
        // Interruption is checked first, so an interrupted thread gets "interrupted" even when the
        // deadline has also passed.
        if (Thread.currentThread().isInterrupted) {
            throw InterruptedIOException("interrupted")
        }

        // Compares the difference rather than the raw values, so the result stays correct if
        // System.nanoTime wraps.
        if (hasDeadline && (deadlineNanoTime - System.nanoTime() <= 0)) {
            throw InterruptedIOException("deadline reached")
        }
    }

    companion object {
        /** A timeout that does nothing.  */
        @JvmField
        val NONE: NoOpTimeout = NoOpTimeout()
    }
}
