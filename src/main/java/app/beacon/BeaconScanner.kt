package app.beacon

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.JobLambda
import app.binding.GeneralDialog
import app.ui2.ClickListener
import app.ui2.TaskRunnable
import app.util2.UiHelper
import com.galbefen.MainActivity
import com.galbefen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Scans for Bluetooth LE beacons near a wayfinder sign. startBluetoothScan posts TaskRunnable(11),
 * which runs one StartCallbacksScan and posts itself again after bluetoothRetryDelay, so a scan
 * starts as soon as Bluetooth is switched on. Each scan runs for scanInterval; at its end the
 * strongest beacon's sign (the name it advertises) is offered in a dialog, whose confirm button
 * (app.ui2.ClickListener 1) opens the way finder at that sign.
 */
class BeaconScanner(val activity: MainActivity) {
    val bluetoothAdapter: BluetoothAdapter? =
        (activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
    /** Null without an adapter, with Bluetooth off, or when the lookup throws. */
    @Suppress("UNCHECKED_CAST")
    val leScanner: BluetoothLeScanner? by lazy(JobLambda(1, this) as () -> BluetoothLeScanner?)
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val scanHandler = Handler(Looper.getMainLooper())
    val scanInterval = 5000L
    val bluetoothHandler = Handler(Looper.getMainLooper())
    val bluetoothRetryDelay = 2000L
    var dialog: GeneralDialog? = null
    var scanning = false
    /** Strongest signal seen for each beacon's sign during the current scan. */
    val results = HashMap<String, Int>()

    val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val sign = result.device?.name ?: return
            val best = results[sign]
            if (best == null || result.rssi > best) results[sign] = result.rssi
        }

        override fun onScanFailed(errorCode: Int) {
            UiHelper.logDebug("[beacon] scan failed: $errorCode")
            scanning = false
        }
    }

    private val stopRunnable = Runnable { stopScan() }

    fun startBluetoothScan(dialog: GeneralDialog) {
        this.dialog = dialog
        dialog.dismiss()
        bluetoothHandler.removeCallbacksAndMessages(null)
        bluetoothHandler.post(TaskRunnable(11, this))
    }

    /** Starts one scan when Bluetooth is on and none is running. */
    fun startScan() {
        if (scanning || bluetoothAdapter?.isEnabled != true) return
        val scanner = leScanner ?: return
        results.clear()
        try {
            scanner.startScan(scanCallback)
            scanning = true
            scanHandler.postDelayed(stopRunnable, scanInterval)
        } catch (e: SecurityException) {
            UiHelper.logDebug("[beacon] no scan permission: $e")
        }
    }

    fun stopScan() {
        scanHandler.removeCallbacks(stopRunnable)
        if (!scanning) return
        scanning = false
        try {
            leScanner?.stopScan(scanCallback)
        } catch (e: SecurityException) {
            UiHelper.logDebug("[beacon] no scan permission: $e")
        }
        UiHelper.logDebug("[beacon] scan done, ${results.size} beacons")
        val sign = results.maxByOrNull { it.value }?.key ?: return
        dialog?.dismiss()
        val prompt = GeneralDialog(activity)
        dialog = prompt
        prompt.showDialog(activity.getString(R.string.shortcut_way_finder), sign, activity.getString(R.string.general_cancel),
            activity.getString(R.string.general_confirm_open), { prompt.dismiss() }, ClickListener(this, prompt, sign, activity, 1), true)
    }

    /** Switched on once the transport database is in place; refreshScan then starts a scan. */
    var active = false
    fun refreshScan(activity: MainActivity) {
        if (active) startScan()
    }
}
