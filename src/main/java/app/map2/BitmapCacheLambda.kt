/*
 * Stores a delivered tile bitmap in the shared cache under its (x, y) key, then asks the map view
 * to redraw.
 */
package app.map2

import android.graphics.Bitmap
import com.galbefen.map.MwyMapView

class BitmapCacheLambda(
    private val cache: MutableMap<Pair<Int, Int>, Any>,
    private val view: MwyMapView
) : (Int, Int, Int, Bitmap?) -> Unit {
    override fun invoke(tileX: Int, tileY: Int, zoom: Int, bitmap: Bitmap?) {
        val tilePair = Pair(tileX, tileY)
        val containsKey = cache.containsKey(tilePair)
        // A bitmap is cached only if the key is absent, the bitmap is non-null and its zoom still
        // equals the grid's current zoom, so an existing entry is never replaced.
        if (!containsKey && bitmap != null && zoom == view.tileGrid.zoom) {
            cache.put(tilePair, bitmap)
        }
        // The redraw happens even when nothing was cached.
        view.invalidate()
    }
}
