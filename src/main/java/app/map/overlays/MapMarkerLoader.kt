/*
 * Adds one group of marker layers to the map and makes them visible. kind chooses tunnel markers
 * (0), speed map panels (1) or journey times (any other value), and the two-argument constructor
 * fixes kind at 0.
 */
package app.map.overlays

import com.galbefen.MainActivity
import app.map2.MapOverlayController
import app.journeytime.JourneyTimes
import app.speedmap.SpeedMapPanels
import app.tunnel.TunnelMarkers

internal class MapMarkerLoader(
    private val kind: Int,
    private val context: MainActivity,
    private val map: MapOverlayController
) : Function0<Unit> {

    constructor(context: MainActivity, map: MapOverlayController) : this(0, context, map)

    override fun invoke() {
        // kind selects which marker layers are added and shown
        when (kind) {
            0 -> {
                val xMarker = TunnelMarkers.getTunnel(context)
                val yMarker = TunnelMarkers.getMajor(context)
                map.addMarkerList(xMarker)
                map.addMarkerList(yMarker)
                map.setLayerVisible(xMarker.type, true)
                map.setLayerVisible(yMarker.type, true)
            }
            1 -> {
                // getSpeedPanels is called a second time to get the layer name, so the layer shown
                // is named by that second result. The journey times branch does the same with
                // JourneyTimes.get.
                map.addMarkerList(SpeedMapPanels.getSpeedPanels(context))
                map.setLayerVisible(SpeedMapPanels.getSpeedPanels(context).type, true)
            }
            else -> {
                map.addMarkerList(JourneyTimes.get(context, true))
                map.setLayerVisible(JourneyTimes.get(context, true).type, true)
            }
        }
    }
}
