package app.startup

import android.content.Context
import android.location.LocationManager
import com.galbefen.Main

/**
 * The last location the mock-location check saw and when: a jump between two readings faster
 * than any vehicle counts as a spoofed location.
 */
class SpeedTracker(main: Main) {
    var context: Any? = main

    var locationManager: Any? = main.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

    var lastLocation: Any? = null

    var lastTimestamp: Long = 0L

    companion object {
        @JvmStatic
        fun decode(data: ByteArray, key: ByteArray) {
            SessionSetupLambda.decode(data, key)
        }
    }
}
