package writers

/** Writes a cache entry's content. */
interface CacheWriter
