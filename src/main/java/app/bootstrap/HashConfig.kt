package app.bootstrap

import hashing.CacheRequest

abstract class HashConfig {
    companion object {
        @JvmField
        val defaultValue: Int

        init {
            defaultValue = 0
            // Touches HashDefaults so its companion is initialised first
            HashDefaults.Companion
            // Built once, when the companion is first loaded; the instance is not kept.
            CacheRequest(26)
        }

    }
}
