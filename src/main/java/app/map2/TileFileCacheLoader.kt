/*
 * Fills a tile map with bitmaps read from cached tile files for each tile in the grid's range that
 * the map does not yet contain. Tiles whose cache file is missing stay absent from the map.
 */
package app.map2

import app.map.marker.MapViewport
import com.galbefen.map.MwyMapView
import java.io.File

class TileFileCacheLoader(
    private val grid: MapViewport,
    private val tiles: MutableMap<Pair<Int, Int>, Any>,
    private val layerType: Int,
    private val view: MwyMapView
) {
    /**
     * Loads the cached tile files of the grid range that are not in the tile map yet.
     */
    fun run() {
        for (tileY in grid.rangeMinY..grid.rangeMaxY) {
            for (tileX in grid.rangeMinX..grid.rangeMaxX) {
                val key = Pair(tileX, tileY)
                if (tiles.containsKey(key)) continue
                var suffix = ""
                // Layer 1 uses the label suffix, layer 2 the td suffix and any other value the
                // empty suffix, so each layer looks for its own cache file.
                if (layerType == 1) {
                    suffix = view.labelCacheSuffix
                } else if (layerType == 2) {
                    suffix = view.tdCacheSuffix
                }
                val cacheFile: File = view.getTileFile(suffix, tileX, tileY, grid.zoom)
                if (cacheFile.exists() && !tiles.containsKey(Pair(tileX, tileY))) {
                    val bytes = MwyMapView.loadTileBitmap(view, cacheFile.toString())
                    tiles[key] = bytes
                }
            }
        }
    }

}
