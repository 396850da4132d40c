package app.map.marker

import geo.LatLng

class MarkerAnchor(
    coor: LatLng,
    offset: Float,
    index: Int
) {
    val coordinate = coor
    val offset = offset
    val index = index
}
