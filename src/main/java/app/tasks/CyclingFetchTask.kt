package app.tasks

import app.cycling.CyclingView
import app.map.marker.BitmapOverlay
import app.map.marker.Overlay
import app.routesearch.RouteSearchView

/**
 * Takes a car park answer on a cycling map: the car parks' overlays are put on the map of the
 * owner, the cycling page (kind 4) or the route search page (any other kind), which is redrawn.
 */
class CyclingFetchTask(private val kind: Int, private val owner: Any) :
    (MutableCollection<BitmapOverlay>, MutableCollection<Overlay>, ArrayList<String>) -> Unit {

    override fun invoke(icons: MutableCollection<BitmapOverlay>, overlays: MutableCollection<Overlay>, carParkIds: ArrayList<String>) {
        val map = when (kind) {
            4 -> (owner as CyclingView).map
            else -> (owner as RouteSearchView).mapFragment
        }
        val layers = ArrayList<Overlay>(icons)
        layers.addAll(overlays)
        map.addMarkers(layers)
        map.invalidateMap()
    }
}
