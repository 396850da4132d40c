package app.map.marker

import app.binding.PtRouteSearchDetail
import app.map2.MapTileUtils
import geo.LatLng

/**
 * A parking marker from the nearby parking answer: an on-street meter (detail filled from the
 * meter's fields, title and total empty) or a car park (title its id, total its space count).
 * Its position starts as its tile coordinates at the zoom of the request.
 */
class MapMarker(
    markerId: String,
    val title: String,
    var total: String,
    zoom: Int,
    latitude: Double,
    longitude: Double,
    val detail: PtRouteSearchDetail
) : Marker(markerId, latitude, longitude, tilePosition(latitude, longitude, zoom), title) {
    val info: PtRouteSearchDetail get() = detail

    companion object {
        private fun tilePosition(latitude: Double, longitude: Double, zoom: Int): LatLng {
            val (x, y) = MapTileUtils.latLngToTile(
                latitude + MapTileUtils.latOffset, longitude + MapTileUtils.lngOffset, zoom
            )
            return LatLng(x, y)
        }
    }
}
