/*
 * Turns downloaded icon bytes into a marker: it decodes them, scales the bitmap and adds the
 * marker for entry index at lat and lng with info.
 */
package app.cycle

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.util2.UiHelper

class MarkerIconCallback(val fileName: String, val index: Int, val lat: Double, val lng: Double, val info: String, val fallbackBitmap: Bitmap) : (ByteArray) -> Unit {
    /**
     * Empty or undecodable bytes give a null bitmap. The marker is then added with
     * fallbackBitmap.
     */
    override fun invoke(bytes: ByteArray) {
        UiHelper.logDebug("[tcss] fileName: $fileName download callback")
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size).let { bitmap: Bitmap? ->
            if (bitmap != null) {
                // The decoded bitmap is scaled to its own width and height before the marker is
                // added.
                addTcssMarker(index, UiHelper.scaleBitmap(bitmap, bitmap.width, bitmap.height), lat, lng, info)
            } else {
                addTcssMarker(index, fallbackBitmap, lat, lng, info)
            }
        }
    }
}
