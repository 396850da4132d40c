package app.startup

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.location.LocationManager
import com.galbefen.Main

/**
 * The mock-location check (SecurityCheckTask kind 0): the last known location's mock flag, apps
 * installed that fake locations, and impossible speeds between readings.
 */
class DatabaseHelper(config: AppConfig, val settings: Settings2, val main: Main) : BatchRecorder(config) {

    val locationManager: LocationManager?
        get() = main.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

    /** The installed packages with their requested permissions; null when they can't be read. */
    val installedPackages: List<PackageInfo>?
        get() = try {
            main.packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)
        } catch (e: RuntimeException) {
            null
        }

    val speedTracker = SpeedTracker(main)

    override fun initialize(main: Main) {
        val result = runTimedCall(SecurityCheckTask(this, main, 0))
        recordResult(NAME, result)
        if (!result.passed) {
            settings.put(NAME, null)
        }
    }

    companion object {
        const val NAME = "locationSpoofing"

        /** Packages of apps known to fake the device's location. */
        @JvmField
        val allowedPackages: Set<String> = setOf(
            "com.lexa.fakegps",
            "com.incorporateapps.fakegps.fre",
            "com.blogspot.newapphorizons.fakegps",
            "com.theappninjas.gpsjoystick",
            "com.rosteam.gpsemulator",
        )

        @JvmStatic
        fun decode(data: ByteArray, key: ByteArray) {
            SessionSetupLambda.decode(data, key)
        }
    }
}
