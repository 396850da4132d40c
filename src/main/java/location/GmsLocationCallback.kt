package location

import android.app.Service
import com.galbefen.service.BackgroundLocationService
import com.galbefen.service.ForegroundOnlyLocationService
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

/**
 * Location updates of a GMS location service: kind 1 for ForegroundOnlyLocationService, 0 for
 * BackgroundLocationService. Each fix becomes the service's lastLocation, is broadcast and, while the location log is on, logged.
 */
class GmsLocationCallback(private val service: Service, private val kind: Int) : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult) {
        val location = locationResult.lastLocation ?: return
        when (kind) {
            1 -> (service as ForegroundOnlyLocationService).lastLocation = location
            else -> (service as BackgroundLocationService).lastLocation = location
        }
        broadcastLocation(service, location)
        logLocation(service, location)
    }
}
