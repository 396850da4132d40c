/*
 * Updates the markers and line segments for the viewport's current zoom, optionally limited to one
 * layer type through filterId. Each enabled marker layer gets MarkerPositionUpdater, and each
 * enabled line layer with segments gets ModeDispatchLambda. Marker layers are skipped below map
 * zoom 10. Line layers use a per-name minimum zoom from DefaultCounts, defaulting to 10. A
 * ConcurrentModificationException in either loop is logged and ends only that loop.
 */
package app.map2

import app.map.layers.DefaultCounts
import app.map.marker.MapViewport
import com.galbefen.map.MwyMapView
import kotlin.jvm.internal.Ref
import app.util2.UiHelper

class RefreshOverlaysJob(private val routeState: MapViewport, private val mapView: MwyMapView, private val filterId: String?) {
    fun run() {
        val currentZoom = routeState.zoom
        try {
            for (markerLayer in mapView.markers) {
                val markerId = markerLayer.type
                if (filterId != null && markerId != filterId) continue
                if (mapView.zoomLevel < 10) continue
                // A type missing from markerTypeEnabled counts as disabled.
                if (!(mapView.markerTypeEnabled[markerId] ?: false)) continue

                // Each layer gets a fresh counter starting at 0, so marker indices restart for
                // every layer.
                val markerIndex = Ref.IntRef()

                var lambda = MarkerPositionUpdater(currentZoom, markerIndex, markerLayer, markerId, mapView)
                markerLayer.forEachMarker(lambda)
            }
        } catch (e: ConcurrentModificationException) {
            UiHelper.logDebug("ConcurrentModificationException: $e")
        }

        try {
            for (lineLayer in mapView.lines) {
                val lineId = lineLayer.name
                val defaultZoom = DefaultCounts.defaults[lineId] ?: 10
                if (mapView.zoomLevel < defaultZoom) continue
                if (filterId != null && filterId != lineId) continue
                UiHelper.logDebug("[tsd] forEach type: $lineId | ${mapView.lineTypeEnabled[lineId] ?: false}")
                // Layers that are disabled, absent from lineTypeEnabled, or have no segments are
                // skipped.
                if (!(mapView.lineTypeEnabled[lineId] ?: false) || lineLayer.segments.size <= 0) continue

                lineLayer.forEachSegment(ModeDispatchLambda(currentZoom, 0))
            }
        } catch (e: ConcurrentModificationException) {
            UiHelper.logDebug("ConcurrentModificationException: $e")
        }
    }
}
