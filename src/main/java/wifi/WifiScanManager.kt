package wifi

import android.os.Handler
import android.os.Looper
import cell.CellScanManager

/**
 * Runs Wi-Fi scans. Message -1 on handler is the scan's time-out; it stands while a scan is
 * pending, and its handling ends the scan.
 */
class WifiScanManager(@JvmField val listener: CellScanManager.ScanListener) {
    @Volatile @JvmField var scanning = false
    @JvmField val handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == -1) {
            scanning = false
            listener.onScanFinished()
        }
        true
    }
}
