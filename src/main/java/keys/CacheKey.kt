package keys

/** The key of an entry in a cache. */
interface CacheKey
