package app.map.marker

import com.mapbox.mapboxsdk.geometry.LatLng

class MarkerAnchor(
    coor: LatLng,
    offset: Float,
    index: Int
) {
    val coordinate = coor
    val offset = offset
    val index = index
}
