/*
 * Refreshes the pixel positions of marker layers and route features, optionally limited to one
 * layer key. Both passes project at viewport.zoom but compare thresholds against view.zoom, and
 * they skip hidden layers.
 */
package com.galbefen.component.way_finder

import app.base.AppLogger
import app.core.map.config.LayerConfig
import app.core.map.model.MapViewport
import java.util.ConcurrentModificationException

class RecalculateOverlaysCoordinates(
        private val viewport: MapViewport,
        private val view: WayFinderMapView,
        private val filterName: String?
) {
    fun recalculate() {
        val zoomLevel = viewport.zoom
        try {
            for (marker in view.markerLists) {
                val key = marker.layerKey
                // A null filterName lets every layer through; a marker list is also skipped while
                // view.zoom is below its own minZoom.
                if (
                        (filterName != null && key != filterName) ||
                        view.zoom < marker.minZoom
                ) {
                    continue
                }
                // Layers missing from layerVisibility count as hidden.
                val layerVisible = view.layerVisibility[key] ?: false
                if (layerVisible) {
                    marker.forEachMarker(MarkerOffsetFunction(zoomLevel))
                }
            }
        } catch (e: ConcurrentModificationException) {
            AppLogger.log("Map Engine", "ConcurrentModificationException: $e")
        }
        try {
            for (feature in view.routeFeatures) {
                val key = feature.layerKey
                // Layers without an entry fall back to 16, so at view.zoom 15 such a feature is
                // skipped, while at 16 it is projected.
                val defaultZoom = LayerConfig.minZoomByLayer[key] ?: 16
                if (
                        view.zoom < defaultZoom ||
                        (filterName != null && filterName != key)
                ) {
                    continue
                }
                val featureVisible = view.featureVisibility[feature.layerKey] ?: false
                if (featureVisible) {
                    feature.forEachLine(LineOffsetFunction(zoomLevel))
                }
            }
        } catch (e: ConcurrentModificationException) {
            AppLogger.log("Map Engine", "ConcurrentModificationException: $e")
        }
    }
}
