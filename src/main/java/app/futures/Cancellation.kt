package app.futures

/** The value a cancelled future holds: whether the running task was to be interrupted, and why. */
class Cancellation(@JvmField val wasInterrupted: Boolean, @JvmField val cause: Throwable?)
