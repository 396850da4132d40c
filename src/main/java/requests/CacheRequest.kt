package requests

/**
 * The clock a cached settings request is stamped with (wall-clock milliseconds); kind is the
 * caller's request kind.
 */
class CacheRequest(@JvmField val kind: Int) {
    fun getCurrentTimeMillis(): Long = System.currentTimeMillis()
}
