/*
 * Caches a non-null bitmap under its tile key if the key is absent and the zoom matches the
 * viewport's, then always invalidates the view. The map is read through the ref on each call.
 */
package com.galbefen.component.way_finder

import android.graphics.Bitmap
import kotlin.jvm.internal.Ref

/**
 * Stores loaded tiles for the current zoom and redraws the map view.
 */
class TileLoadedCallback(
    private val tiles: Ref.ObjectRef<MutableMap<Pair<Int, Int>, Bitmap?>>,
    private val view: WayFinderMapView
) : (Int, Int, Int, Bitmap?) -> Unit {
    override fun invoke(tileX: Int, tileY: Int, zoom: Int, bitmap: Bitmap?) {
        val key = Pair(tileX, tileY)
        if (!tiles.element.containsKey(key) && bitmap != null) {
            if (zoom == view.viewport.zoom()) {
                tiles.element[key] = bitmap
            }
        }
        view.invalidate()
    }
}
