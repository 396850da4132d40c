/*
 * Queues a tile download unless its file already exists. It registers the key and file in the
 * download queue and the tile info map, sets the key's retry count to 0, and then requests tiles.
 */
package app.map2

import com.galbefen.map.MwyMapView
import java.io.File

fun tileAddCoroutine(
    tileFile: File,
    view: MwyMapView,
    key: String,
    tileX: Int,
    tileY: Int,
    tileZoom: Int,
    tilePositionMap: Map<String, String>
) {
    if (tileFile.exists()) {
        return
    }
    view.manageDownloadQueue("add", Pair(key, tileFile))
    val map = view.tileInfoMap
    val tilePair = Pair(key, tileFile)
    map.put(tilePair, Triple(tileX, tileY, tileZoom))
    // TileDownloadCallback reads this count with !!, so it has to be set before the request is
    // made.
    view.markerCache.put(key, 0)
    MwyMapView.requestTile(view, tilePositionMap)
}
