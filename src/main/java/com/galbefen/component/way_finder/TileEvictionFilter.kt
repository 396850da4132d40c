/*
 * Tests one tile entry against the inclusive tile ranges of the bounds. For a tile outside them it
 * calls B() on the view's download entry at the bounds' zoom, if there is one, and returns true;
 * otherwise it returns false.
 */
package com.galbefen.component.way_finder

import app.common.map.model.TileBounds
import d.c.a.a.b.c0.a_2

/**
 * Releases tile requests outside the current bounds and marks them for removal.
 */
class TileEvictionFilter(
    private val bounds: TileBounds,
    private val view: WayFinderMapView
) : (Map.Entry<Pair<Int, Int>, a_2>) -> Boolean {
    override fun invoke(entry: Map.Entry<Pair<Int, Int>, a_2>): Boolean {
        val (x, y) = entry.key
        val inBounds = x in bounds.minTileX()..bounds.maxTileX() &&
            y in bounds.minTileY()..bounds.maxTileY()
        return if (!inBounds) {
            view.tileDownloads[bounds.zoom()]?.get(Pair(x, y))?.B()
            true
        } else {
            false
        }
    }
}
