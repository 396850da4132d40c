package com.td.mapwityou_map

import android.content.Context

/**
 * A marker of the legacy map view: its position, id and callout name, the index of its image,
 * the image offset from the anchor and the tap area (top-left and bottom-right corners, relative
 * to the anchor). The absolute pixel position (at the current zoom) and the screen position where
 * it was last drawn are set by the map view.
 */
class Marker(
    val context: Context,
    val loc: Location,
    val id: Int,
    val name: String,
    val markerImageIndex: Int,
    val offsetX: Float,
    val offsetY: Float,
    val clickTopLeftX: Float,
    val clickTopLeftY: Float,
    val clickBottomRightX: Float,
    val clickBottomRightY: Float,
) {
    var absX = 0.0
    var absY = 0.0
    var screenX = 0f
    var screenY = 0f
}
