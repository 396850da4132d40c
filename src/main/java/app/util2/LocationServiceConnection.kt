package app.util2

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import app.location.HmsLocalBinder
import app.location.LocalBinder
import com.galbefen.MainActivity

/**
 * kind 0 expects a LocalBinder, and any other value expects an HmsLocalBinder. A mismatch with the
 * bound service throws ClassCastException at the cast.
 */
class LocationServiceConnection(
    private val activity: MainActivity,
    private val kind: Int
) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName, service: IBinder) {

        when (kind) {

            0 -> {
                UiHelper.logDebug("onServiceConnected($name, $service)")
                val binder = service as LocalBinder
                val locationService = binder.getService()
                activity.setLocationService(locationService)
                // Set only after the service is stored, so a true flag means the service reference
                // is already in place.
                activity.isServiceBound = true //this flag let is check the service is bind with the Activity

                //Once the service is connected, call the subscribeToLocationUpdates() method
                locationService?.subscribeToLocationUpdates()
            }

            else -> {
                UiHelper.logDebug("onServiceConnectedHMS($name, $service)")
                val binder = service as HmsLocalBinder
                val hmsLocationService = binder.getService()
                activity.setHmsLocationService(hmsLocationService)
                activity.isHmsServiceBound = true //this flag let is check the service is bind with the Activity

                //Once the service is connected, call the subscribeToLocationUpdates() method
                hmsLocationService?.subscribeToLocationUpdates()
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {

        when (kind) {
            0 -> {
                // Android calls this when the connection is lost unexpectedly, not on unbind.
                // Clearing both lets callers stop using the dead service.
                activity.setLocationService(null)
                activity.isServiceBound = false //this flag let is check the service is bind with the Activity
            }

            else -> {
                activity.setHmsLocationService(null)
                activity.isHmsServiceBound = false //this flag let is check the service is bind with the Activity
            }
        }
    }
}
