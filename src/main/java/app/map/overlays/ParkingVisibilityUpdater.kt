/*
 * Adds tunnel marker layers to the map and switches them by zoom level. Kind 0 works with four
 * layers from app.marker.TunnelMarkers, and any other kind works with two layers from the aliased
 * ZoomMarkerLayers. In both cases the overview layer and the detailed layers are never shown at
 * the same time.
 */
package app.map.overlays

import com.galbefen.MainActivity
import app.map2.MapOverlayController
import app.marker.TunnelMarkers
import app.tunnel.TunnelMarkers as ZoomMarkerLayers

class ParkingVisibilityUpdater(
    private val map: MapOverlayController,
    private val context: MainActivity,
    private val zoomLevel: Int,
    private val kind: Int
) : Function0<Unit> {
    override fun invoke() {
        // kind selects the layer set; below zoom 16 only the overview layer is shown
        when (kind) {
            0 -> {
                map.addMarkerList(TunnelMarkers.getTunnelMarker(context))
                map.addMarkerList(TunnelMarkers.getTunnelMajorMarker(context))
                map.addMarkerList(TunnelMarkers.getTunnelToHKMarker(context))
                map.addMarkerList(TunnelMarkers.getTunnelToKLMarker(context))
                // At zoom 15 only the getTunnelMarker layer shows. At zoom 16 or more it is hidden
                // and the major, ToHK and ToKL layers show.
                if (zoomLevel < 16) {
                    map.setLayerVisible(TunnelMarkers.getTunnelMarker(context).type, true)
                    map.setLayerVisible(TunnelMarkers.getTunnelMajorMarker(context).type, false)
                    map.setLayerVisible(TunnelMarkers.getTunnelToHKMarker(context).type, false)
                    map.setLayerVisible(TunnelMarkers.getTunnelToKLMarker(context).type, false)
                } else {
                    map.setLayerVisible(TunnelMarkers.getTunnelMarker(context).type, false)
                    map.setLayerVisible(TunnelMarkers.getTunnelMajorMarker(context).type, true)
                    map.setLayerVisible(TunnelMarkers.getTunnelToHKMarker(context).type, true)
                    map.setLayerVisible(TunnelMarkers.getTunnelToKLMarker(context).type, true)
                }
            }
            else -> {
                // The same split with two layers: getTunnel shows below 16 and getMajor from 16
                // up, so zoom 16 shows only the getMajor layer.
                map.addMarkerList(ZoomMarkerLayers.getTunnel(context))
                map.addMarkerList(ZoomMarkerLayers.getMajor(context))
                if (zoomLevel < 16) {
                    map.setLayerVisible(ZoomMarkerLayers.getTunnel(context).type, true)
                    map.setLayerVisible(ZoomMarkerLayers.getMajor(context).type, false)
                } else {
                    map.setLayerVisible(ZoomMarkerLayers.getTunnel(context).type, false)
                    map.setLayerVisible(ZoomMarkerLayers.getMajor(context).type, true)
                }
            }
        }
    }
}
