/*
 * Called once per marker of a layer, it adds the layer and marker pair to the view's on-screen set
 * when the position falls inside an inclusive rectangle.
 */
package com.galbefen.component.way_finder

import app.common.map.model.MapMarker
import app.common.map.model.MarkerLayer

/**
 * Collects markers that fall within the given bounds for on-screen rendering.
 */
class MarkerCollector(
    private val minX: Int,
    private val maxX: Int,
    private val minY: Int,
    private val maxY: Int,
    private val view: WayFinderMapView,
    private val overlay: MarkerLayer
) : (MapMarker) -> Unit {
    override fun invoke(marker: MapMarker) {
        // Positions are truncated by toInt before comparing, so with minX 8 an x of 7.9 becomes 7
        // and is skipped.
        val screenX = marker.position().x().toInt()
        if (screenX < minX || screenX > maxX) {
            return
        }
        val screenY = marker.position().y().toInt()
        if (screenY < minY || screenY > maxY) {
            return
        }
        view.onScreenMarkers.add(overlay to marker)
    }
}
