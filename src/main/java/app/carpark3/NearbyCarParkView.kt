package app.carpark3

import android.os.Handler
import android.os.Looper
import app.map2.MapOverlayController
import com.galbefen.MainActivity

/** The car parks near a place: its own map, the place it searched around and when the map last moved. */
class NearbyCarParkView(val activity: MainActivity) {
    val map = MapOverlayController(activity)
    val mainHandler = Handler(Looper.getMainLooper())
    var currentLat = 0.0
    var currentLng = 0.0
    var lastLocationTime = 0L
}
