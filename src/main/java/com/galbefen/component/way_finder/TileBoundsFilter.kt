package com.galbefen.component.way_finder

import android.graphics.Bitmap
import app.common.map.model.TileBounds

/**
 * Filters cached tiles to only those within the current tile bounds and recycles the rest.
 *
 * Returns true when the tile should remain in the cache, false when it should be evicted.
 *
 * @param bounds The current tile bounds to keep.
 */
class TileBoundsFilter(private val bounds: TileBounds, private val view: WayFinderMapView) :
    (Map.Entry<Pair<Int, Int>, Bitmap>) -> Boolean {
    /**
     * Bounds are inclusive on all four edges, so a tile at maxTileX or maxTileY is kept.
     */
    override fun invoke(entry: Map.Entry<Pair<Int, Int>, Bitmap>): Boolean {
        val (x, y) = entry.key
        val inBounds = x >= bounds.minTileX() &&
            y >= bounds.minTileY() &&
            x <= bounds.maxTileX() &&
            y <= bounds.maxTileY()
        return if (inBounds) {
            true
        } else {
            // An evicted tile's bitmap is recycled here, so it must not be drawn after this
            // returns false.
            view.recycleBitmap(entry.value)
            false
        }
    }
}
