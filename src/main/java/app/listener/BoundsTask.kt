package app.listener

import kotlin.jvm.internal.Ref
import app.map2.MapTileUtils

// The bounds are read when the task runs, not when it is created
class BoundsTask(val view: XbiTaxiView, val minLat: Ref.DoubleRef, val minLng: Ref.DoubleRef, val maxLat: Ref.DoubleRef, val maxLng: Ref.DoubleRef, val type: Int) : Runnable {
    override fun run() {
        when (type) {
            // Whatever the type, every bound is shifted by the MapTileUtils offsets before
            // setMapBounds, so the box moves but keeps its size.
            0 -> view.map.setMapBounds(
                (minLat.element + MapTileUtils.latOffset).toDouble(), (minLng.element + MapTileUtils.lngOffset).toDouble(),
                (maxLat.element + MapTileUtils.latOffset).toDouble(), (maxLng.element + MapTileUtils.lngOffset).toDouble()
            )
            else -> view.map.setMapBounds(
                (minLat.element + MapTileUtils.latOffset).toDouble(), (minLng.element + MapTileUtils.lngOffset).toDouble(),
                (maxLat.element + MapTileUtils.latOffset).toDouble(), (maxLng.element + MapTileUtils.lngOffset).toDouble()
            )
        }
    }
}
