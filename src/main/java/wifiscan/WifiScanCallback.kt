package wifiscan

/** Told how a Wi-Fi scan ended: its results, or that it failed. */
interface WifiScanCallback {
    fun onWifiScanFailed()
    fun onScanResults(scanResultList: List<*>?)
}
