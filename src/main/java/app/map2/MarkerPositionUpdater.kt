/*
 * Rewrites each marker's position as tile coordinates at the given zoom, after adding the shared
 * lat/lng offsets. Tile x goes into position.latitude and tile y into position.longitude. A shared
 * counter picks out the last marker of the overlay, and for the "Location" label that marker is
 * compared with the view centre.
 */
package app.map2

import app.map.marker.Marker
import app.map.marker.Overlay
import com.galbefen.map.MwyMapView
import kotlin.jvm.internal.Ref

class MarkerPositionUpdater(
    val zoom: Int,
    val counter: Ref.IntRef,
    val markers: Overlay,
    val label: String,
    val mapView: MwyMapView
) : Function1<Marker, Unit> {
    override fun invoke(marker: Marker) {
        val (startTileX, startTileY) = MapTileUtils.latLngToTile(
            marker.latitude + MapTileUtils.latOffset,
            marker.longitude + MapTileUtils.lngOffset, zoom
        )
        marker.position.latitude = startTileX
        marker.position.longitude = startTileY

        // The counter must start at 0 for each pass, and the check fires only when it equals the
        // overlay size exactly.
        counter.element++
        if (counter.element == markers.markers.size && label == "Location") {
            val (clickedLat, clickedLng) = MapTileUtils.tileToLatLng(
                mapView.centerWorldX / 512.0,
                mapView.centerWorldY / 512.0,
                mapView.zoomLevel
            )
            val (startTileX, startTileY) = MapTileUtils.latLngToTile(clickedLat, clickedLng, mapView.zoomLevel)
            val diffX = marker.position.longitude - startTileY
            // A path point is added only when the marker's tile y is greater than the centre's
            // tile y at the current zoom.
            if (diffX > 0) mapView.addPathPoints(marker.latitude, marker.longitude, 0)
        }
    }
}
