/*
 * Rebuilds the view's on-screen marker and route sets, either wholly when name is null or only for
 * the layer with that name. Markers are kept when their position lies in the bounds widened by two
 * units per side and their layer is visible at the current zoom. Route lines go to
 * LineSegmentCollector, which does its own screen clipping. The two halves sit in separate try
 * blocks, so a concurrent change that aborts one still lets the other run.
 */
package com.galbefen.component.way_finder

import app.common.map.config.LayerZoomConfig
import app.common.map.model.TileBounds
import java.util.ConcurrentModificationException

/**
 * Filters overlay markers and routes that are within the current bounds.
 */
internal fun filterOnScreenOverlays(
    bounds: TileBounds,
    name: String?,
    view: WayFinderMapView
) {
    // Widening by two means bounds 10..20 give an inclusive keep range of 8..22, so markers just
    // past the edge stay listed.
    val clearRegionMinX = bounds.minX() - 2
    val clearRegionMinY = bounds.minY() - 2
    val clearRegionMaxX = bounds.maxX() + 2
    val clearRegionMaxY = bounds.maxY() + 2
    try {
        if (name == null) {
            view.onScreenMarkers.clear()
        } else {
            // With a name, only pairs from that layer are dropped, and other layers' markers stay
            // as they were.
            view.onScreenMarkers.removeAll(MarkerNameMatcher(name))
        }
        for (spot in view.markerLists) {
            val featureName = spot.name()
            if ((name == null || name == featureName) &&
                view.zoom >= spot.minZoom() &&
                view.layerVisibility[featureName] ?: false
            ) {
                spot.forEachMarker(
                    MarkerCollector(
                        clearRegionMinX,
                        clearRegionMaxX,
                        clearRegionMinY,
                        clearRegionMaxY,
                        view,
                        spot
                    )
                )
            }
        }
    } catch (exception: ConcurrentModificationException) {
        // The marker collections changed during filtering; skip this pass.
    }

    try {
        if (name == null) {
            view.onScreenLines.clear()
        } else {
            for (feature in view.routeFeatures) {
                if (feature.name() == name) {
                    view.onScreenLines.remove(feature)
                }
            }
        }

        for (feature in view.routeFeatures) {
            val featureName = feature.name()
            // Routes with no configured minimum zoom only show from zoom 16 up.
            val minZoom = LayerZoomConfig.Companion.minZoomLevels()[featureName]?.toInt() ?: 16
            if ((name == null || name == featureName) &&
                view.zoom >= minZoom &&
                view.featureVisibility[featureName] ?: false
            ) {
                feature.forEachLine(LineSegmentCollector(view, feature))
            }
        }
    } catch (exception: ConcurrentModificationException) {
        // The route collections changed during filtering; skip this pass.
    }
}
