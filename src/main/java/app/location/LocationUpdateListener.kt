package app.location

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import app.transport.TransportView

/**
 * Location updates of the system LocationManager handed to a page; kind 2 is the transport
 * page, which recentres on each fix.
 */
class LocationUpdateListener(private val kind: Int, private val owner: Any) : LocationListener {

    override fun onLocationChanged(location: Location) {
        when (kind) {
            2 -> (owner as TransportView).onLocationUpdated(location)
        }
    }

    // Older platforms call these; there is nothing to do on a provider or status change.
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}
    @Deprecated("Deprecated in the platform")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
}
