package app.startup

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.util.LruCache
import com.galbefen.Main

/** A small in-memory cache for the start-up components, emptied when the system runs low on memory. */
object MemoryCache {
    val cache = LruCache<String, Any>(64)

    @Volatile
    private var registered = false

    @JvmStatic
    fun init(main: Main) {
        if (registered) return
        registered = true
        main.registerComponentCallbacks(object : ComponentCallbacks2 {
            override fun onTrimMemory(level: Int) {
                if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) cache.evictAll()
            }

            override fun onConfigurationChanged(newConfig: Configuration) {}

            @Deprecated("Deprecated in Java")
            override fun onLowMemory() {
                cache.evictAll()
            }
        })
    }
}
