package com.bramerel.map.mapxusmap.positioning

/** The ordinal of the last indoor floor a fix was on; outdoor fixes are looked up near it. */
object IndoorCodingCache {
    @JvmStatic
    var lastIndoorOrdinal: Int = 0
}
