/*
 * Walks every tile key in the inclusive tile range of the bounds and decodes the stored file for
 * each key not yet cached. Tiles with no file on disk are left out, so the map only gains tiles
 * that exist locally.
 */
package com.galbefen.component.way_finder

import android.graphics.Bitmap
import app.common.map.model.TileBounds

/**
 * Fills the tile cache with available bitmaps for the current bounds.
 */
internal fun loadTilesToCache(
    bounds: TileBounds,
    tiles: MutableMap<Pair<Int, Int>, Bitmap>,
    view: WayFinderMapView
) {
    for (y in bounds.minTileY()..bounds.maxTileY()) {
        for (x in bounds.minTileX()..bounds.maxTileX()) {
            val key = Pair(x, y)
            if (!tiles.containsKey(key)) {
                val tileFile = view.getTileFile(x, y, bounds.zoom())
                if (tileFile.exists() && !tiles.containsKey(key)) {
                    tiles[key] = view.decodeBitmap(tileFile.toString())
                }
            }
        }
    }
}
