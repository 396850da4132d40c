package com.bramerel.map.mapxusmap.overlay.route

import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * One stretch of the route on one floor (or outdoors), drawn as one line: its points, how it
 * begins and ends, and its line colour (0 outdoor, 1 indoor, 2 shuttle bus).
 */
class Paragraph(
    val key: String?,
    val venueId: String? = null,
    val buildingId: String? = null,
    val floor: String? = null,
    val floorId: String? = null,
    val ordinal: String? = null,
) {
    var startPointType: ParagraphTurningType? = null
    var endPointType: ParagraphTurningType? = null
    var lineColorType: Int = 1
    val points: MutableList<LatLng> = mutableListOf()

    override fun toString() =
        "Paragraph(key=$key, floorId=$floorId, start=$startPointType, end=$endPointType, points=${points.size})"
}
