package app.bootstrap

import requests.CacheRequest

abstract class HashConfig {
    companion object {
        @JvmField
        val defaultSeed: Int

        init {
            defaultSeed = 0
            // Touches HashDefaults so its companion is initialised first
            HashDefaults.Companion
            // Built once, when the companion is first loaded; the instance is not kept.
            CacheRequest(26)
        }

    }
}
