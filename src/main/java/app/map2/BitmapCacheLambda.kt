package app.map2

import android.graphics.Bitmap
import com.galbefen.map.MwyMapView
import kotlin.jvm.internal.Ref

class BitmapCacheLambda(
    private val cache: Ref.ObjectRef<MutableMap<Pair<Int, Int>, Bitmap>>,
    private val view: MwyMapView
) : (Int, Int, Int, Bitmap?) -> Unit {
    override fun invoke(tileX: Int, tileY: Int, zoom: Int, bitmap: Bitmap?) {
        val tilePair = Pair(tileX, tileY)
        val containsKey = cache.element.containsKey(tilePair)
        // Keeps only the first bitmap for each tile, and only for the zoom the grid shows now. The
        // redraw happens either way.
        if (!containsKey && bitmap != null && zoom == view.tileGrid.zoom) {
            cache.element.put(tilePair, bitmap)
        }
        view.invalidate()
    }
}
