package app.routesearch

import app.map.marker.Overlay

/**
 * Adds each [Overlay] to the owner's map and switches its type on.
 */
class ItemListHandler(private val owner: RouteSearchView) : (List<Overlay>) -> Unit {
    override fun invoke(list: List<Overlay>) {
        for (overlay in list) {
            // Visibility is switched on per overlay type, once for every overlay of that type.
            owner.mapFragment.addOverlay(overlay)
            owner.mapFragment.setOverlayVisible(overlay.type, true)
        }
    }
}
