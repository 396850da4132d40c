package wifi

import android.net.wifi.ScanResult
import android.util.Pair
import android.os.SystemClock

object WifiScanUtils {
    /** The scan's access points that have a BSSID, strongest first, with the time of filtering. */
    @JvmStatic
    fun filterScanResults(results: List<*>): Pair<Long, List<ScanResult>> {
        val filtered = results.filterIsInstance<ScanResult>()
            .filter { !it.BSSID.isNullOrEmpty() }
            .sortedByDescending { it.level }
        return Pair(SystemClock.elapsedRealtime(), filtered)
    }

    /** True when both scans hold the same access points at the same signal levels. */
    @JvmStatic
    fun isSameScanResult(results: List<*>, cached: List<*>?): Boolean {
        if (cached == null || cached.size != results.size) return false
        val levels = results.filterIsInstance<ScanResult>().associate { it.BSSID to it.level }
        return cached.filterIsInstance<ScanResult>().all { levels[it.BSSID] == it.level }
    }
}
