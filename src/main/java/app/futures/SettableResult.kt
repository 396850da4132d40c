package app.futures

/**
 * A result set once from outside: value is null while pending, then the value set, or a
 * CancelledState once cancelled. Only the first set or cancel counts.
 */
class SettableResult {
    @Volatile
    var value: Any? = null
        private set

    private var done = false

    @Synchronized
    fun set(result: Any?): Boolean {
        if (done) return false
        done = true
        value = result
        return true
    }

    @Synchronized
    fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        if (done) return false
        done = true
        value = CancelledState(mayInterruptIfRunning, null)
        return true
    }
}
