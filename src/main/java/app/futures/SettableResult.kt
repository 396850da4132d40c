package app.futures

/**
 * A result set once from outside: value is null while pending, then the value set, or a
 * CancelledState once cancelled. Only the first set or cancel counts.
 */
class SettableResult {
    @Volatile
    var value: Any? = null
        private set

    @Synchronized
    fun set(result: Any?): Boolean {
        if (value != null) return false
        value = result
        return true
    }

    @Synchronized
    fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        if (value != null) return false
        value = CancelledState(mayInterruptIfRunning, null)
        return true
    }
}
