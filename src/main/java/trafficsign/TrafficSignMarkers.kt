package trafficsign

import android.content.Context
import android.graphics.Bitmap
import app.map.marker.Overlay

/**
 * The two traffic sign layers of the driving map: the sign markers and their text labels, made on
 * first use and kept for the process. Each sign draws its own image, so the layers' default image
 * is blank.
 */
object TrafficSignMarkers {
    private var signMarkers: Overlay? = null
    private var signLabels: Overlay? = null

    @Synchronized
    fun getSignMarkers(context: Context): Overlay =
        signMarkers ?: Overlay("traffic sign", blank(), ArrayList()).also { signMarkers = it }

    @Synchronized
    fun getSignLabels(context: Context): Overlay =
        signLabels ?: Overlay("traffic sign label", blank(), ArrayList()).also { signLabels = it }

    private fun blank(): Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
}
