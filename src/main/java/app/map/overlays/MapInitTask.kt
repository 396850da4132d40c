package app.map.overlays

import app.map2.MapOverlayController
import com.galbefen.MainActivity

/**
 * Runnable whose constructor argument order picks the action: (context, map) refreshes overlays,
 * while (map, context) updates the location error state.
 */
class MapInitTask private constructor(
    private val kind: Int,
    private val context: MainActivity,
    private val map: MapOverlayController
) : Runnable {

    constructor(context: MainActivity, map: MapOverlayController) : this(1, context, map)

    constructor(map: MapOverlayController, context: MainActivity) : this(0, context, map)

    override fun run() {
        // kind 0 updates the map's location error state, any other kind refreshes the overlays
        when (kind) {
            0 -> map.updateLocationError(context)
            else -> MapLayerController.refreshMap(context, map)
        }
    }
}
