package app.bounds

import app.map2.MapTileUtils

/**
 * The area the map covers, and for each zoom the range the map centre may take so that the view
 * stays on it.
 */
object BoundsData {
    /** The map's corners: max is the north-east corner, min the south-west corner. */
    val mapBounds: Map<String, Map<String, Double>> = mapOf(
        "max" to mapOf("lat" to 22.596262, "lng" to 114.471634),
        "min" to mapOf("lat" to 22.149252, "lng" to 113.760269)
    )

    val bounds: Map<String, Map<String, Double>> get() = mapBounds

    /**
     * Per zoom (10..20), the centre's range: x for latitude and y for longitude. The map's box is
     * narrowed by half a 512-pixel tile on each side at that zoom; where that leaves nothing the
     * range is the box's middle.
     */
    val zoomBounds: Map<Int, Map<String, Map<String, Double>>> = (10..20).associateWith { zoom ->
        val maxLat = mapBounds["max"]!!["lat"]!!
        val maxLng = mapBounds["max"]!!["lng"]!!
        val minLat = mapBounds["min"]!!["lat"]!!
        val minLng = mapBounds["min"]!!["lng"]!!
        val (left, top) = MapTileUtils.latLngToTile(maxLat, minLng, zoom)
        val (right, bottom) = MapTileUtils.latLngToTile(minLat, maxLng, zoom)
        val (innerMaxLat, innerMinLng) = MapTileUtils.tileToLatLng(left + 0.5, top + 0.5, zoom)
        val (innerMinLat, innerMaxLng) = MapTileUtils.tileToLatLng(right - 0.5, bottom - 0.5, zoom)
        val midLat = (maxLat + minLat) / 2
        val midLng = (maxLng + minLng) / 2
        mapOf(
            "max" to mapOf("x" to maxOf(innerMaxLat, midLat), "y" to maxOf(innerMaxLng, midLng)),
            "min" to mapOf("x" to minOf(innerMinLat, midLat), "y" to minOf(innerMinLng, midLng))
        )
    }
}
