/*
 * Applies a latitude and longitude box to the view's map when run, adding MapTileUtils.latOffset
 * to both latitudes and MapTileUtils.lngOffset to both longitudes before calling setMapBounds.
 */
package app.listener

import app.map2.MapTileUtils

// The bounds are the values the loader worked out, passed when the task is created
class BoundsTask(val view: XbiTaxiView, val minLat: Double, val minLng: Double, val maxLat: Double, val maxLng: Double, val type: Int) : Runnable {
    override fun run() {
        // Both branches make the same call, so type does not change the result: with a latOffset
        // of 0.1, a minLat of 22.2 is passed as 22.3 for any type.
        when (type) {
            0 -> view.map.setMapBounds(
                (minLat + MapTileUtils.latOffset).toDouble(), (minLng + MapTileUtils.lngOffset).toDouble(),
                (maxLat + MapTileUtils.latOffset).toDouble(), (maxLng + MapTileUtils.lngOffset).toDouble()
            )
            else -> view.map.setMapBounds(
                (minLat + MapTileUtils.latOffset).toDouble(), (minLng + MapTileUtils.lngOffset).toDouble(),
                (maxLat + MapTileUtils.latOffset).toDouble(), (maxLng + MapTileUtils.lngOffset).toDouble()
            )
        }
    }
}
