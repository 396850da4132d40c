package location

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

/** Hands each fix of a native (LocationManager) request to the callback. */
class NativeLocationListener(private val callback: (Location) -> Unit) : LocationListener {
    override fun onLocationChanged(location: Location) {
        callback(location)
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}
}
