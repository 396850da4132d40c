/*
 * Adds the given overlay plus a set of traffic snapshot layers to the map, then lets CctvMapHelper
 * set their visibility for the zoom level. Main.showAllTrafficSnapshots chooses between adding the
 * clustered and non-clustered sets or only the major set.
 */
package app.map.overlays

import com.galbefen.Main
import com.galbefen.MainActivity
import app.map2.MapOverlayController
import app.map.marker.Overlay
import app.cctv.CctvMapHelper

class TrafficSnapshotUpdater(
    private val context: MainActivity,
    private val map: MapOverlayController,
    private val marker: Overlay,
    private val zoomLevel: Int
) : Function0<Unit> {
    override fun invoke() {
        if(Main.showAllTrafficSnapshots) {
            // initLayers runs before each CctvMapHelper layer field is read.
            CctvMapHelper.initLayers(context)
            val cluster: Overlay =
                CctvMapHelper.clusteredTrafficSnapshots
            
            CctvMapHelper.initLayers(context)
            val nonCluster: Overlay =
                CctvMapHelper.nonClusteredTrafficSnapshots
            map.addMarkerList(marker)
            map.addMarkerList(cluster)
            map.addMarkerList(nonCluster)
        } else {
            CctvMapHelper.initLayers(context)
            val cctv: Overlay =
                CctvMapHelper.majorTrafficSnapshots
            map.addMarkerList(marker)
            map.addMarkerList(cctv)
        }
        // Visibility is left entirely to updateLayerVisibility, and none of the overlays added
        // here is made visible directly.
        CctvMapHelper.updateLayerVisibility(zoomLevel, context, map)
    }
}
