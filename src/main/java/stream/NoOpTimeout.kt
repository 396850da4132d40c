package stream

import java.util.concurrent.TimeUnit

/** A timeout which doesn't do anything.  */
class NoOpTimeout : Timeout() {
    /** Does not set the timeout. Returns this.  */
    override fun timeout(duration: Long, unit: TimeUnit): Timeout {
        // NONE ignores every setting, so it never holds a duration or deadline and never throws.
        return this
    }

    /** Does not throw.  */
    override fun throwIfReached() {
    }

    /** Does not set the deadline. Returns this.  */
    override fun deadlineNanoTime(deadlineNanoTime: Long): Timeout {
        return this
    }
}
