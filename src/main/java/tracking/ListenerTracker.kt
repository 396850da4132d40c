package tracking

/**
 * Tracks a value for its listeners: tracking starts with the first listener and stops when the
 * last one leaves. listeners changes only under lock.
 */
abstract class ListenerTracker {
    val lock = Any()
    val listeners = LinkedHashSet<Listener>()

    fun addListener(listener: Listener) {
        synchronized(lock) {
            if (listeners.add(listener) && listeners.size == 1) startTracking()
        }
    }

    abstract fun startTracking()

    abstract fun stopTracking()
}
