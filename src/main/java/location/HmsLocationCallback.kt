package location

import android.app.Service
import com.galbefen.service.HmsBackgroundLocationService
import com.galbefen.service.HmsForegroundOnlyLocationService
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationResult

/**
 * Location updates of an HMS location service: kind 1 for HmsForegroundOnlyLocationService, 0 for
 * HmsBackgroundLocationService. Each fix becomes the service's lastLocation, is broadcast and, while the
 * location log is on, logged.
 */
class HmsLocationCallback(private val service: Service, private val kind: Int) : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult?) {
        val location = locationResult?.lastLocation ?: return
        when (kind) {
            1 -> (service as HmsForegroundOnlyLocationService).lastLocation = location
            else -> (service as HmsBackgroundLocationService).lastLocation = location
        }
        broadcastLocation(service, location)
        logLocation(service, location)
    }
}
