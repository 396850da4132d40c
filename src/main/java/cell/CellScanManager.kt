package cell

import android.os.SystemClock
import android.telephony.CellInfo
import android.util.Pair

/** Runs cell-info scans and tells its listener when one has finished. */
class CellScanManager(@JvmField val listener: ScanListener) {
    @Volatile @JvmField var scanning = false

    /** The registered cells of a scan, with the time it was converted. */
    fun convertCellInfo(cells: List<*>): Pair<Long, List<*>> =
        Pair(SystemClock.elapsedRealtime(), cells.filterIsInstance<CellInfo>().filter { it.isRegistered })

    fun interface ScanListener {
        fun onScanFinished()
    }
}
