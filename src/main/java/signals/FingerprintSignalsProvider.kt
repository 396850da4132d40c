package signals

import android.app.ActivityManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Build
import android.os.StatFs
import android.provider.Settings
import androidx.lifecycle.JobLambda
import app.bridge.PlatformBridge
import app.bridge.SecurityInfo
import app.bridge2.DispatchAdapter
import app.dispatch.Dispatcher
import app.util3.ResultHolder
import app.view.ViewBinder
import identifiers.AndroidIdProvider
import requests.CacheRequest
import device.CodecInfo
import device.FingerprintStatus
import device.InputDeviceInfo
import device.scan.SensorInfo
import java.io.File
import java.security.Security
import java.util.TimeZone

/**
 * The sources the device fingerprint's signals are read from, each wrapping the platform object
 * it reads (null where fetching that object failed).
 */
class FingerprintSignalsProvider(
    val platformInfo: PlatformBridge,
    val memoryInfo: ResultHolder,
    val sensors: DispatchAdapter,
    val inputDevices: DispatchAdapter,
    val battery: DispatchAdapter,
    val clock: CacheRequest,
    val gpu: Dispatcher,
    val viewInfo: ViewBinder,
    val codecs: Dispatcher,
    val deviceSecurity: SecurityInfo,
    val packages: Dispatcher,
    val settings: AndroidIdProvider,
    val personalization: PersonalizationSource,
    val fingerprintSensor: DispatchAdapter
) {

    // The signals the fingerprint hashes (app.startup.DeviceFingerprint), each read once on first
    // use from its source; a reading that fails or has no source gives the signal's empty value.
    private fun <T> signal(empty: T, read: () -> T?): Lazy<Signal<*>> =
        lazy { Signal(runCatching { read() }.getOrNull() ?: empty) }

    private val activityManager: ActivityManager? get() = memoryInfo.first as ActivityManager?
    private val resolver: ContentResolver? get() = settings.contentResolver
    private fun setting(table: String, name: String): Lazy<Signal<*>> = signal("") {
        when (table) {
            "global" -> Settings.Global.getString(resolver, name)
            "secure" -> Settings.Secure.getString(resolver, name)
            else -> Settings.System.getString(resolver, name)
        }
    }

    val manufacturerName = signal("") { Build.MANUFACTURER }
    val modelName = signal("") { Build.MODEL }
    val totalRam = signal(0L) { ActivityManager.MemoryInfo().also { activityManager!!.getMemoryInfo(it) }.totalMem }
    val totalInternalStorageSpace = signal(0L) { (memoryInfo.second as StatFs?)!!.totalBytes }
    val procCpuInfo = signal("") { File("/proc/cpuinfo").readLines().filter { ':' in it }.joinToString(";") { it.replace("\t", "").trim() } }
    val sensorList = signal("") { (JobLambda(13, sensors).invoke() as List<*>).joinToString(";") { (it as SensorInfo).sensorName + ":" + it.vendorName } }
    val inputDeviceList = signal("") { (JobLambda(12, inputDevices).invoke() as List<*>).joinToString(";") { (it as InputDeviceInfo).name + ":" + it.vendorId } }
    val batteryHealth = signal("") {
        (battery.service as Context).registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))!!
            .getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN).toString()
    }
    val abiType = signal("") { Build.SUPPORTED_ABIS.firstOrNull() }
    val coresCount = signal(0) { Runtime.getRuntime().availableProcessors() }
    val buildFingerprint = signal("") { Build.FINGERPRINT }
    val glesVersion = signal("") { JobLambda(11, gpu).invoke() as String }
    val sdkVersion = signal(0) { Build.VERSION.SDK_INT }
    val kernelVersion = signal("") { System.getProperty("os.version") }
    val encryptionStatus = signal(0) { deviceSecurity.devicePolicyManager!!.storageEncryptionStatus }
    val codecList = signal("") { (JobLambda(9, codecs).invoke() as List<*>).joinToString(";") { (it as CodecInfo).name + ":" + it.supportedTypes.joinToString(",") } }
    val applicationsList = signal("") { (packages.service as PackageManager).getInstalledApplications(0).map { it.packageName }.sorted().joinToString(";") }
    val securityProviders = signal("") { Security.getProviders().joinToString(";") { it.name + ":" + it.info } }
    val adbEnabled = setting("global", Settings.Global.ADB_ENABLED)
    val developmentSettingsEnabled = setting("global", Settings.Global.DEVELOPMENT_SETTINGS_ENABLED)
    val httpProxy = setting("global", Settings.Global.HTTP_PROXY)
    val windowAnimationScale = setting("global", Settings.Global.WINDOW_ANIMATION_SCALE)
    val dataRoamingEnabled = setting("global", Settings.Global.DATA_ROAMING)
    val defaultInputMethod = setting("secure", Settings.Secure.DEFAULT_INPUT_METHOD)
    val rttCallingMode = setting("secure", "rtt_calling_mode")
    val alarmAlertPath = setting("system", "alarm_alert")
    val dateFormat = setting("system", "date_format")
    val endButtonBehaviour = setting("system", "end_button_behavior")
    val fontScale = setting("system", Settings.System.FONT_SCALE)
    val screenOffTimeout = setting("system", Settings.System.SCREEN_OFF_TIMEOUT)
    val textAutoReplaceEnabled = setting("system", "auto_replace")
    val isPinSecurityEnabled = signal(false) { deviceSecurity.keyguardManager!!.isKeyguardSecure }
    val fingerprintSensorStatus = signal("") { (JobLambda(10, fingerprintSensor).invoke() as FingerprintStatus).name }
    val ringtoneSource = signal("") { personalization.ringtoneManager!!.getRingtoneUri(0)!!.toString() }
    val availableLocales = signal("") { personalization.assetManager!!.locales.joinToString(";") }
    val regionCountry = signal("") { personalization.configuration!!.locales[0].country }
    val defaultLanguage = signal("") { personalization.configuration!!.locales[0].language }
    val localeTag = signal("") { personalization.configuration!!.locales[0].toLanguageTag() }
    val timezone = signal("") { TimeZone.getDefault().id }
}
