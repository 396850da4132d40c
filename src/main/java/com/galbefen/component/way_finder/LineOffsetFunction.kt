/*
 * Shifts each point of a MapLine by a fixed offset and writes its pixel position at the given
 * zoom; RecalculateOverlaysCoordinates hands it to forEachLine.
 */
package com.galbefen.component.way_finder

import app.core.map.model.MapLine
import app.core.util.geo.CoordinateConverter

class LineOffsetFunction(private val zoom: Int) : (MapLine) -> Unit {
    
    private fun applyOffsetToLine(line: MapLine) {
        line.points.forEach { point ->
            val coordinates = point.x to point.y
            val offset = -0.000231 to 0.000046
            // Only the shifted copy is projected, and the stored x and y are left untouched, so
            // repeated calls never stack the offset.
            val tuple = CoordinateConverter.toPixel(coordinates.first + offset.first, coordinates.second + offset.second, zoom)
            point.updateZoom(zoom)
            point.pixel.x = tuple.first
            point.pixel.y = tuple.second
        }
    }

    override fun invoke(line: MapLine) {
        applyOffsetToLine(line)
    }
}
