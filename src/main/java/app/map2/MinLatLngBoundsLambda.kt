/*
 * Widens four shared DoubleRef bounds to include one marker's latitude and longitude per call.
 * Iterating it over markers therefore leaves their bounding box in the cells.
 */
package app.map2

import app.map.marker.Marker
import kotlin.jvm.internal.Ref

class MinLatLngBoundsLambda(
    private val minLat: Ref.DoubleRef, private val minLng: Ref.DoubleRef,
    private val maxLat: Ref.DoubleRef, private val maxLng: Ref.DoubleRef
) : Function1<Marker, Unit> {
    override fun invoke(marker: Marker) {
        // Each coordinate is read once and used for both its minimum and its maximum.
        val mLat = marker.latitude
        minLat.element = Math.min(mLat, minLat.element)
        val mLng = marker.longitude
        minLng.element = Math.min(mLng, minLng.element)
        maxLat.element = Math.max(mLat, maxLat.element)
        maxLng.element = Math.max(mLng, maxLng.element)
    }
}
