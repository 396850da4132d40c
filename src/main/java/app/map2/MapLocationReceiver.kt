package app.map2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location

/**
 * The location broadcasts of the foreground location service, while a controller's map is
 * shown: the fix becomes the controller's location, the my-location marker moves, and a map
 * that follows the location is centred on it.
 */
class MapLocationReceiver(private val controller: MapOverlayController) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val location = intent?.getParcelableExtra<Location>("com.galbefen.extra.LOCATION") ?: return
        controller.currentLocation = location
        MapOverlayController.gpsEnabled = true
        controller.lastGpsDate = controller.today
        controller.locationListener?.invoke(location)
        if (controller.followLocation) {
            controller.moveToMyLocation()
        } else {
            controller.currentMapPoint.setCenter(
                location.latitude + MapTileUtils.latOffset, location.longitude + MapTileUtils.lngOffset,
                controller.mapZoom
            )
            controller.updateMyLocationView()
        }
    }
}
