package app.map.overlays

import com.galbefen.MainActivity
import app.map2.MapOverlayController
import app.cachedlayer.CachedMarkerLayer
import app.markerpair.MarkerPairLayers
import app.singlelayer.SingleMarkerLayer

/**
 * The two-argument constructor gives kind 0; other kinds are only reachable through the primary
 * constructor.
 */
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
                val xMarker = MarkerPairLayers.buildFirstMarker(context)
                val yMarker = MarkerPairLayers.buildSecondMarker(context)
                map.addMarkerList(xMarker)
                map.addMarkerList(yMarker)
                map.setLayerVisible(xMarker.type, true)
                map.setLayerVisible(yMarker.type, true)
            }
            1 -> {
                map.addMarkerList(SingleMarkerLayer.getMarkerLayer(context))
                map.setLayerVisible(SingleMarkerLayer.getMarkerLayer(context).type, true)
            }
            else -> {
                // Any kind other than 0 or 1 loads the cached layer, passing true to its getter.
                map.addMarkerList(CachedMarkerLayer.getMarkerLayer(context, true))
                map.setLayerVisible(CachedMarkerLayer.getMarkerLayer(context, true).type, true)
            }
        }
    }
}
