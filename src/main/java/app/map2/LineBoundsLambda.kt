/*
 * Widens a shared bounding box to cover every point of each polyline it is invoked on. It writes
 * the running minima and maxima back into four caller-held DoubleRef cells.
 */
package app.map2

import app.map.marker.Polyline
import kotlin.jvm.internal.Ref

class LineBoundsLambda(
    private val minLat: Ref.DoubleRef, private val minLng: Ref.DoubleRef,
    private val maxLat: Ref.DoubleRef, private val maxLng: Ref.DoubleRef
) : Function1<Polyline, Unit> {
    override fun invoke(line: Polyline) {
        // The cells are only ever widened, never reset, so their starting values count as part of
        // the box.
        for (point in line.points) {
            minLat.element = Math.min(point.lat, minLat.element)
            minLng.element = Math.min(point.lng, minLng.element)
            maxLat.element = Math.max(point.lat, maxLat.element)
            maxLng.element = Math.max(point.lng, maxLng.element)
        }
    }
}
