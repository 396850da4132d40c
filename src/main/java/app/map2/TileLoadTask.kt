/*
 * Chooses the tile map and grid for one layer type, refreshes that map through view.refreshTiles,
 * then calls view.downloadTile for the tiles of the grid. With clearFirst set, the swap map and
 * swap grid are used and swapTileList records this choice. Otherwise the layer's full-map tiles
 * are refreshed against the full-map grid first, and the current tile grid is used. When the grid
 * has positive cols and rows, tiles in the view window are requested before the rest of the range.
 */
package app.map2

import app.map.marker.MapViewport
import com.galbefen.map.MwyMapView
import java.io.File

class TileLoadTask(
    private val view: MwyMapView,
    private val layerType: Int,
    private val clearFirst: Boolean
) {

    // Refreshes the tile map of the given layer type (0, 1 or 2) and loads the tiles of the selected grid
    fun run() {
        // These starting values remain only for a layer type outside 0 to 2.
        var tiles: MutableMap<Pair<Int, Int>, Any> = mutableMapOf()
        var gridRef: MapViewport = view.swapTileGrid
        var cacheKeys: MutableList<Any> = mutableListOf()
        val emptyGrid = MapViewport()

        when(layerType) {
            0 -> {
                tiles = view.baseTiles
                cacheKeys = view.cachedTileKeysA
                // With clearFirst, gridRef stays at swapTileGrid and the full-map tiles are not
                // refreshed.
                if(clearFirst) {
                    tiles = view.swapBaseTiles
                }else{
                    // Layer 0 refreshes the full-map base tiles here, while layers 1 and 2 pass
                    // fullMapLabelTiles and fullMapTdTiles respectively.
                    view.refreshTiles(view.fullMapBaseTiles, layerType,
                        view.fullMapGrid)
                    gridRef = view.tileGrid
                }
            }
            1 -> {
                tiles = view.tdTiles
                cacheKeys = view.cachedTileKeysB
                if(clearFirst) {
                    tiles = view.swapTdTiles
                }else{
                    view.refreshTiles(view.fullMapLabelTiles, layerType,
                        view.fullMapGrid)
                    gridRef = view.tileGrid
                }
            }
            2 -> {
                tiles = view.labelTiles
                cacheKeys = view.cachedTileKeysC
                if(clearFirst) {
                    tiles = view.swapLabelTiles
                }else{
                    view.refreshTiles(view.fullMapTdTiles, layerType,
                        view.fullMapGrid)
                    gridRef = view.tileGrid
                }
            }
            else -> {
                // An unknown layer keeps the new empty map and uses a freshly constructed
                // MapViewport.
                gridRef = emptyGrid
            }
        }

        // The chosen map is refreshed before any download is started, and tilesMap below refers to
        // this same map.
        view.refreshTiles(tiles, layerType, gridRef)
        view.swapTileList = clearFirst

        val tilesMap = tiles
        val downloadCallback = BitmapCacheLambda(tiles, view)

        // Clear cached keys
        cacheKeys.clear()

        val cols = gridRef.cols
        val rows = gridRef.rows
        val tdCacheSuffix = view.tdCacheSuffix

        // When cols or rows is not positive, the whole range is requested row by row, with no
        // visible-first ordering.
        if (cols <= 0 || rows <= 0) {

            // For each tile in the grid range
            val startY = gridRef.rangeMinY

            if (startY <= gridRef.rangeMaxY) {
                for (tileY in startY..gridRef.rangeMaxY) {
                    for (tileX in gridRef.rangeMinX..gridRef.rangeMaxX) {

                        // Build tile URL and local file path based on tileType
                        val tileUrl: String
                        val localFile: File

                        // Layer 0 uses the base URL with the empty file suffix; layers 1 and 2 use
                        // the label and td URLs with their matching suffixes. Any other layer
                        // still reaches downloadTile, with an empty URL and File("").
                        when (layerType) {
                            0 -> {
                                tileUrl = view.buildTileUrl(view.baseTileUrl, tileX, tileY, gridRef.zoom)
                                localFile = view.getTileFile("", tileX, tileY, gridRef.zoom)
                            }
                            1 -> {
                                tileUrl = view.buildTileUrl(view.labelTileUrl, tileX, tileY, gridRef.zoom)
                                localFile = view.getTileFile(view.labelCacheSuffix, tileX, tileY, gridRef.zoom)
                            }
                            2 -> {
                                tileUrl = view.buildTileUrl(view.tdTileUrl, tileX, tileY, gridRef.zoom)
                                localFile = view.getTileFile(tdCacheSuffix, tileX, tileY, gridRef.zoom)
                            }
                            else -> {
                                tileUrl = ""
                                localFile = File("")
                            }
                        }

                        // The download receives tilesMap, the map refreshed above, together with
                        // the tile coordinates, zoom and layer type.
                        view.downloadTile(tileUrl, localFile, tileX, tileY, gridRef.zoom, layerType, tilesMap)
                    }
                }
            }

        } else {
            // Visible tiles are loaded first
            val visibleStartY = gridRef.viewMinY

            // First pass: only the view window, so tiles the user can see are requested before the
            // surrounding range.
            if (visibleStartY <= gridRef.viewMaxY) {
                for (tileY in visibleStartY..gridRef.viewMaxY) {
                    for (tileX in gridRef.viewMinX..gridRef.viewMaxX) {

                        val tileUrl: String
                        val localFile: File

                        when (layerType) {
                            0 -> {
                                tileUrl = view.buildTileUrl(view.baseTileUrl, tileX, tileY, gridRef.zoom)
                                localFile = view.getTileFile("", tileX, tileY, gridRef.zoom)
                            }
                            1 -> {
                                tileUrl = view.buildTileUrl(view.labelTileUrl, tileX, tileY, gridRef.zoom)
                                localFile = view.getTileFile(view.labelCacheSuffix, tileX, tileY, gridRef.zoom)
                            }
                            2 -> {
                                tileUrl = view.buildTileUrl(view.tdTileUrl, tileX, tileY, gridRef.zoom)
                                localFile = view.getTileFile(tdCacheSuffix, tileX, tileY, gridRef.zoom)
                            }
                            else -> {
                                tileUrl = ""
                                localFile = File("")
                            }
                        }

                        view.downloadTile(tileUrl, localFile, tileX, tileY, gridRef.zoom, layerType, tilesMap)
                    }
                }
            }

            // Then the rest of the grid range outside the visible area
            val startY = gridRef.rangeMinY

            if (startY <= gridRef.rangeMaxY) {
                for (tileY in startY..gridRef.rangeMaxY) {
                    for (tileX in gridRef.rangeMinX..gridRef.rangeMaxX) {

                        // Skips tiles inside the view window that the first pass already
                        // requested; with range 0 to 4 and view 1 to 3 on both axes, the first
                        // pass sends 9 requests and this pass the other 16.
                        val isOutside = (tileX > gridRef.viewMaxX || gridRef.viewMinX > tileX ||
                            tileY > gridRef.viewMaxY || gridRef.viewMinY > tileY)

                        if (isOutside) {

                            val tileUrl: String
                            val localFile: File

                            when (layerType) {
                                0 -> {
                                    tileUrl = view.buildTileUrl(view.baseTileUrl, tileX, tileY, gridRef.zoom)
                                    localFile = view.getTileFile("", tileX, tileY, gridRef.zoom)
                                }
                                1 -> {
                                    tileUrl = view.buildTileUrl(view.labelTileUrl, tileX, tileY, gridRef.zoom)
                                    localFile = view.getTileFile(view.labelCacheSuffix, tileX, tileY, gridRef.zoom)
                                }
                                2 -> {
                                    tileUrl = view.buildTileUrl(view.tdTileUrl, tileX, tileY, gridRef.zoom)
                                    localFile = view.getTileFile(tdCacheSuffix, tileX, tileY, gridRef.zoom)
                                }
                                else -> {
                                    tileUrl = ""
                                    localFile = File("")
                                }
                            }

                            view.downloadTile(tileUrl, localFile, tileX, tileY, gridRef.zoom, layerType, tilesMap)
                        }
                    }
                }
            }
        }
    }


}
