/*
 * Writes four bound values as custom crash-report keys, named for x/y in mode 0 and for lat/lng in
 * any other mode.
 */
package app.map2

import app.crash.CrashlyticsKeys

class BoundsKeyLogger(
    val maxX: Double,
    val maxY: Double,
    val minX: Double,
    val minY: Double,
    val mode: Int
) : (CrashlyticsKeys) -> Unit {
    override fun invoke(keys: CrashlyticsKeys) {
        // The same four fields are written in both branches and only the key names change. For
        // example, maxX is stored as "maxLat" when mode is 1, which is how clampToMapBounds calls
        // it.
        when (mode) {
            0 -> {
                keys.setDouble("maxX", maxX)
                keys.setDouble("maxY", maxY)
                keys.setDouble("minX", minX)
                keys.setDouble("minY", minY)
            }
            else -> {
                keys.setDouble("maxLat", maxX)
                keys.setDouble("maxLng", maxY)
                keys.setDouble("minLat", minX)
                keys.setDouble("minLng", minY)
            }
        }
    }
}
