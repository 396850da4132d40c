package cache

import android.util.Pair

/** The last Wi-Fi and cell scans, kept for the next location request. */
class LocationCache private constructor() {
    /** When the cached Wi-Fi scan was taken (elapsed real time, ms). */
    @Volatile var wifiScanTime: Long? = null
    @Volatile var wifiScanResults: List<*>? = null
    @Volatile var cellScanTime: Long? = null
    @Volatile var cellInfos: List<*>? = null

    fun updateCellInfo(cells: Pair<Long, List<*>>) {
        cellScanTime = cells.first
        cellInfos = cells.second
    }

    companion object {
        private val instance = LocationCache()
        @JvmStatic fun getInstance(): LocationCache = instance
    }
}
