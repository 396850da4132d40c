/*
 * Applies the same shift-and-project step as LineOffsetFunction to a single MapMarker;
 * RecalculateOverlaysCoordinates hands it to forEachMarker for each visible marker layer.
 */
package com.galbefen.component.way_finder

import app.core.map.model.MapMarker
import app.core.util.geo.CoordinateConverter

class MarkerOffsetFunction(private val zoom: Int) : (MapMarker) -> Unit {
    
    private fun applyOffsetToMarker(marker: MapMarker) {
        val coordinates = marker.x to marker.y
        val offset = -0.000231 to 0.000046
        val tuple = CoordinateConverter.toPixel(coordinates.first + offset.first, coordinates.second + offset.second, zoom)
        // Pixel x and y are assigned after updateZoom, so they end up holding the offset
        // projection.
        marker.updateZoom(zoom)
        marker.pixel.x = tuple.first
        marker.pixel.y = tuple.second
    }

    override fun invoke(marker: MapMarker) {
        applyOffsetToMarker(marker)
    }
}
