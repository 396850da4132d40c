/*
 * Places a car park search result on the map. It sorts the bitmap markers into four groups by type
 * string, adds and shows each group in a set order, and sets the top marker type order. It then
 * adds the in/out overlays with visibility tied to zoom. The optional onDone callback receives the
 * same three arguments after all of that is done.
 */
package app.map.overlays

import app.map.marker.BitmapOverlay
import app.map.marker.Overlay
import app.map2.MapOverlayController
import app.util2.UiHelper

class NearbyRouteAdapter(
    private val zoomLevel: Int,
    private val map: MapOverlayController,
    private val onDone:((MutableCollection<BitmapOverlay>, MutableCollection<Overlay>, ArrayList<String>) -> Unit)?
) : (MutableCollection<BitmapOverlay>, MutableCollection<Overlay>, ArrayList<String>) -> Unit {

    override fun invoke(
        collection: MutableCollection<BitmapOverlay>,
        runInOutCollection: MutableCollection<Overlay>,
        carParks: ArrayList<String>
    ) {
        val general = ArrayList<Overlay>()
        val ev = ArrayList<Overlay>()
        val closed = ArrayList<Overlay>()
        val full = ArrayList<Overlay>()

        // A marker whose type matches none of the twelve strings lands in no group and is never
        // added to the map.
        for (marker in collection) {
            when (marker.type) {
                "general car park", "general car park ev", "general car park ev off" -> general.add(marker)
                "closed car park", "closed car park ev", "closed car park ev off" -> closed.add(marker)
                "full car park", "full car park ev", "full car park ev off" -> full.add(marker)
                "car park with vacancy", "car park with ev", "car park with ev off" -> ev.add(marker)
            }
        }

        // Add in order: vacancy/ev → full → closed → general
        for (marker in ev) { map.addMarkerList(marker); marker.updateFrontSize(zoomLevel, 26.0F); map.setLayerVisible(marker.type, true) }
        for (marker in full) { map.addMarkerList(marker); marker.updateFrontSize(zoomLevel, 26.0F); map.setLayerVisible(marker.type, true) }
        for (marker in closed) { map.addMarkerList(marker); marker.updateFrontSize(zoomLevel, 26.0F); map.setLayerVisible(marker.type, true) }
        for (marker in general) { map.addMarkerList(marker); marker.updateFrontSize(zoomLevel, 26.0F); map.setLayerVisible(marker.type, true) }

        // Each type is its own single-element array, listed from general through closed and full
        // to vacancy. This is a different order from the adding order above.
        map.setTopMarkerTypes(mutableListOf(
            arrayOf("general car park ev off"),
            arrayOf("general car park ev"),
            arrayOf("general car park"),
            arrayOf("closed car park ev off"),
            arrayOf("closed car park ev"),
            arrayOf("closed car park"),
            arrayOf("full car park ev off"),
            arrayOf("full car park ev"),
            arrayOf("full car park"),
            arrayOf("car park with ev off"),
            arrayOf("car park with ev"),
            arrayOf("car park with vacancy")
        ))

        for (marker in runInOutCollection) {
            map.addMarkerList(marker)
            // These layers are shown only from zoom 17 up. At zoom 16 they are still added but
            // stay hidden.
            map.setLayerVisible(marker.type, zoomLevel >= 17)
            UiHelper.logDebug(marker.type + ": " + marker.markers.size)
        }

        onDone?.invoke(collection, runInOutCollection, carParks)
    }
}
