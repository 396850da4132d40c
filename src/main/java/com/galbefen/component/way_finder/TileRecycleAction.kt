package com.galbefen.component.way_finder

import d.c.a.a.b.c0.a_2

/**
 * Releases the tile request stored for each entry at the given zoom; every entry is removed.
 */
class TileRecycleAction(
    private val view: WayFinderMapView,
    private val zoom: Int
) : (Map.Entry<Pair<Int, Int>, a_2>) -> Boolean {
    override fun invoke(element: Map.Entry<Pair<Int, Int>, a_2>): Boolean {
        val (x, y) = element.key
        // Releases the request at this zoom if there is one. Always returns true, so every entry
        // is removed.
        view.tileDownloads[zoom]?.get(Pair(x, y))?.B()
        return true
    }
}
