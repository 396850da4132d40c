package app.bottommenu

import org.json.JSONObject

/**
 * Holds a [payload] for its user (the random source of a seed generator) and parses fetched
 * settings: they expire cache_duration seconds (an hour when absent) after they were read.
 */
class MultiHandler(val payload: Any?) {

    class Settings(val json: JSONObject, val expiresAt: Long)

    fun parseSettings(json: JSONObject): Settings {
        val cacheSeconds = json.optInt("cache_duration", 3600)
        return Settings(json, System.currentTimeMillis() + cacheSeconds * 1000L)
    }
}
