package app.startup

import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import com.galbefen.Main

/** The unsecured Wi-Fi check (SecurityCheckTask kind 2): the connected network's security. */
class CrossHarbourTollLinkSpan(config: AppConfig, val settings: Settings2) : BatchRecorder(config) {

    init {
        shared = this
    }

    override fun initialize(main: Main) {
        val result = runTimedCall(SecurityCheckTask(this, main, 2))
        recordResult(NAME, result)
        if (!result.passed) {
            settings.put(NAME, null)
        }
    }

    /** API 31 and later: open and WEP networks are not secure. */
    fun isSecureWifi(info: WifiInfo): Boolean {
        val type = info.currentSecurityType
        return type != WifiInfo.SECURITY_TYPE_OPEN && type != WifiInfo.SECURITY_TYPE_WEP &&
            type != WifiInfo.SECURITY_TYPE_UNKNOWN
    }

    /** Before API 31: the scan result of the connected access point tells its security. */
    @Suppress("DEPRECATION")
    fun isSecureWifiLegacy(info: WifiInfo, manager: WifiManager): Boolean {
        val bssid = info.bssid ?: return true
        val scan = manager.scanResults?.firstOrNull { it.BSSID == bssid } ?: return true
        val capabilities = scan.capabilities ?: return true
        return !capabilities.contains("WEP") &&
            SECURE_CAPABILITIES.any { capabilities.contains(it) }
    }

    companion object {
        const val NAME = "unsecureWifi"

        private val SECURE_CAPABILITIES = listOf("WPA", "RSN", "SAE", "EAP", "OWE")

        /** The check last built. */
        @JvmField
        var shared: CrossHarbourTollLinkSpan? = null

        @JvmStatic
        fun decode(data: ByteArray, key: ByteArray) {
            SessionSetupLambda.decode(data, key)
        }
    }
}
