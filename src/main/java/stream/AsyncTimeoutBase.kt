package stream

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * A [Timeout] that a background watchdog thread enforces: [enter] before a blocking call, [exit]
 * after it; if the time runs out in between, [timedOut] is called on the watchdog thread.
 */
open class AsyncTimeoutBase : Timeout() {
    private var inQueue = false

    /** The next node in the queue, ordered by [timeoutAt]. */
    @JvmField
    var next: AsyncTimeoutBase? = null

    /** The [System.nanoTime] at which this times out. */
    @JvmField
    var timeoutAt = 0L

    fun enter() {
        val timeoutNanos = timeoutNanos
        val hasDeadline = hasDeadline
        if (timeoutNanos == 0L && !hasDeadline) return
        lock.withLock {
            check(!inQueue) { "Unbalanced enter/exit" }
            inQueue = true
            scheduleTimeout(this, timeoutNanos, hasDeadline)
        }
    }

    /** Returns true if the timeout occurred. */
    fun exit(): Boolean {
        lock.withLock {
            if (!inQueue) return false
            inQueue = false
            return cancelScheduledTimeout(this)
        }
    }

    /** Called on the watchdog thread when the time has run out. */
    protected open fun timedOut() {}

    private class Watchdog : Thread("stream AsyncTimeout Watchdog") {
        init {
            isDaemon = true
        }

        override fun run() {
            while (true) {
                try {
                    var timedOut: AsyncTimeoutBase?
                    lock.withLock {
                        timedOut = AsyncTimeoutWaiter.awaitNode()
                        // The queue stayed empty: let the thread end, a later enter starts another.
                        if (timedOut === head) {
                            head = null
                            return
                        }
                    }
                    timedOut?.timedOut()
                } catch (_: InterruptedException) {
                }
            }
        }
    }

    companion object {
        @JvmField
        val lock = ReentrantLock()

        @JvmField
        val condition: Condition = lock.newCondition()

        /** How long the watchdog waits idle before it ends. */
        @JvmField
        val IDLE_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(60)

        @JvmField
        val IDLE_TIMEOUT_NANOS = TimeUnit.MILLISECONDS.toNanos(IDLE_TIMEOUT_MILLIS)

        /** The sentinel at the head of the queue; null while no watchdog runs. */
        @JvmField
        var head: AsyncTimeoutBase? = null

        private fun scheduleTimeout(node: AsyncTimeoutBase, timeoutNanos: Long, hasDeadline: Boolean) {
            if (head == null) {
                head = AsyncTimeoutBase()
                Watchdog().start()
            }
            val now = System.nanoTime()
            node.timeoutAt = if (timeoutNanos != 0L && hasDeadline) {
                now + minOf(timeoutNanos, node.deadlineNanoTime() - now)
            } else if (timeoutNanos != 0L) {
                now + timeoutNanos
            } else {
                node.deadlineNanoTime()
            }
            val remaining = node.timeoutAt - now
            var prev = head!!
            while (true) {
                val following = prev.next
                if (following == null || remaining < following.timeoutAt - now) {
                    node.next = following
                    prev.next = node
                    if (prev === head) condition.signal()
                    break
                }
                prev = following
            }
        }

        /** Returns true if the node had already timed out (it was no longer queued). */
        private fun cancelScheduledTimeout(node: AsyncTimeoutBase): Boolean {
            var prev = head
            while (prev != null) {
                if (prev.next === node) {
                    prev.next = node.next
                    node.next = null
                    return false
                }
                prev = prev.next
            }
            return true
        }
    }
}
