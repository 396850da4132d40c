package trafficsign

import android.content.Context
import app.trafficsign.BitOps
import app.map.marker.Overlay

/**
 * The two traffic sign layers of the driving map and of the traffic sign page: the speed camera
 * (SC) and red light camera (RLC) markers that BitOps fills from getRlcSc, made on first use and
 * kept for the process.
 */
object TrafficSignMarkers {
    fun getSignMarkers(context: Context): Overlay {
        BitOps.makeLists(context)
        return BitOps.trafficSignSCMarkerList
    }

    fun getSignLabels(context: Context): Overlay {
        BitOps.makeLists(context)
        return BitOps.trafficSignRLCMarkerList
    }
}
