package app.map.marker

import android.graphics.Bitmap
import app.util2.UiHelper

open class Overlay(
    val type: String,
    var image: Bitmap,
    val markers: ArrayList<Marker>
) {
    var anchor: Pair<Float, Float> = 0.5f to 1.0f  // mark 중심점 기준 pos
    var alpha: Int = 255
    var tag: Int = 0
    var title : String? = null

    // 이미지 기준 사이즈
    private val baseSize : Pair<Int, Int> = 8 to 8
    var zoomLevel: Int = -1

    val defaultSize : Float = 24F
    var currentSize: Float = defaultSize

    private val imageHeight: Int = image.height
    private val imageWidth: Int = image.width

    var originalImage : Bitmap = image

    fun addMarker(marker: Marker) {
        markers.add(marker)
    }

    fun add(marker: Marker) = addMarker(marker)

    fun addItem(marker: Marker) = addMarker(marker)

    @JvmName("applyAnchor") fun setAnchor(anchor: Pair<Float, Float>) {
        this.anchor = anchor
    }

    /** Lower values are drawn first, so higher ones end up on top. */
    open fun getRenderPriority(): Int = 0

    /** Resizes the image and the text for a zoom level. */
    fun updateZoom(zoomLv: Int) {
        zoomLevel = zoomLv
        updateImageSize(zoomLv)
        resizeForZoom(this, zoomLv)
    }

    /** Back to the original image and text size, until the next updateZoom. */
    fun reset() {
        zoomLevel = -1
        image = originalImage
        currentSize = defaultSize
    }

    fun clearMarkers() {
        markers.clear()
    }

    fun removeAllMarkers() = clearMarkers()

    fun forEachMarker(action: (Marker) -> Unit) {
        markers.forEach { marker ->
            marker?.let(action)
        }
    }

    fun markerList(): List<Marker> = markers

    fun updateFrontSize(zoomLv:Int,defaultSize: Float) {
        val scale = zoomScale(zoomLv)

        val finalSize = (defaultSize * scale).toFloat()

        UiHelper.logDebug("[marker front] $type front resize: $finalSize | scale: $scale | zoomLv: $zoomLv")
        currentSize = finalSize
    }

    fun updateImageSize(zoomLv: Int) {
        val baseBitmap = originalImage

        val scale = zoomScale(zoomLv = zoomLv)

        val baseInfo = imageWidth to imageHeight

        val finalWidth = (baseInfo.first * scale).toInt()
        val finalHeight = (baseInfo.second * scale).toInt()

        UiHelper.logDebug("[marker] $type image resize: ${baseInfo.first}/${baseInfo.second} | scale: ${scale}} | $finalWidth/$finalHeight | zoomLv: $zoomLv")

        image = UiHelper.scaleBitmap(baseBitmap,
            width = finalWidth,
            height = finalHeight)
    }

    companion object {
        @JvmStatic
        fun zoomScale(zoomLv: Int) : Double{
            var minRate: Double = 0.40
            var maxRate: Double = 1.00
            var factor = 0.80

            // zoom : 9 = 0.30
            // zoom : 15 = 0.9
            var dynamicRate =  (zoomLv - 9.0) * 0.1 + 0.3


            if (dynamicRate <= minRate) {
                return minRate
            }
            if (dynamicRate > maxRate) {
                return maxRate
            }
            if (dynamicRate.isNaN() || dynamicRate.isInfinite()) {
                return maxRate
            }

            return (dynamicRate * factor)
        }

        @JvmStatic
        fun resizeForZoom(
            overlay: Overlay,
            zoomLv: Int
        ) {
            val defaultSize = overlay.defaultSize

            overlay.updateFrontSize(zoomLv,defaultSize)
        }
    }

}
