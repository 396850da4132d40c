package requests

/** A request for a cache, of the given kind; the cache factories build their config from it. */
class CacheRequest(@JvmField val kind: Int)
