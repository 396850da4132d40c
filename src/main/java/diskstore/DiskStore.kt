package diskstore

import keys.CacheKey
import writers.CacheWriter
import java.io.File

/** A cache of files on disk. */
interface DiskStore {
    fun fetch(key: CacheKey?): File?

    fun store(key: CacheKey?, writer: CacheWriter?)
}
