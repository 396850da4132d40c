/*
 * Applies one of two actions to an untyped target, chosen by mode. Mode 0 casts the target to a
 * Polyline and reprojects each point, plus the shared offsets, to tile coordinates at zoom
 * payload. Any other mode casts it to CrashlyticsKeys and records payload as "sim state" along
 * with the device SDK level. A target of the wrong type throws ClassCastException at the cast.
 */
package app.map2

import android.os.Build
import app.crash.CrashlyticsKeys
import app.map.marker.Polyline

class ModeDispatchLambda(
    val payload: Int,
    val mode: Int
) : (Any?) -> Unit {

    override fun invoke(target: Any?) {
        when (mode) {
            0 -> {
                val polyline = target as Polyline
                polyline.points.forEach { point ->
                    val (x, y) = MapTileUtils.latLngToTile(
                        point.offsetX + MapTileUtils.latOffset,
                        point.offsetY + MapTileUtils.lngOffset,
                        payload
                    )
                    point.position.latitude = x
                    point.position.longitude = y
                }
            }

            1 -> {
                val crashlyticsKeys = target as CrashlyticsKeys
                crashlyticsKeys.setInt(payload, "sim state")
                crashlyticsKeys.setInt(Build.VERSION.SDK_INT, "sdk version")
            }

            else -> {
                val crashlyticsKeys = target as CrashlyticsKeys
                crashlyticsKeys.setInt(payload, "sim state")
                crashlyticsKeys.setInt(Build.VERSION.SDK_INT, "sdk version")
            }
        }
    }
}
