package app.map.marker

import android.graphics.Bitmap

class BitmapOverlay(
    type: String,
    image: Bitmap,
    markers: ArrayList<Marker>
) : Overlay(type, image, markers) {

    var caption: String? = null
    /** The caption's background and text colours. */
    var background = 0
    var color = 0
    var fontSize: Float = 16f
    var priority = 0
    var index = -1

    var scale = 1.0
    var markerPosition: String? = null

    override fun getRenderPriority(): Int = priority

}
