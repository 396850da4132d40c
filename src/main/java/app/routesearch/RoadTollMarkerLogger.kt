/*
 * Logs a road-toll marker's counter, id and coordinates, then bumps the shared counter so
 * successive calls number markers; non-Marker input throws ClassCastException.
 */
package app.routesearch

import app.map.marker.Marker
import app.util2.UiHelper
import kotlin.jvm.internal.Ref

class RoadTollMarkerLogger(private val counter: Ref.IntRef) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        val m = it as Marker
        val id = m.markerId
        UiHelper.logDebug("ROUTE SEARCH CREATE DRIVE MARKER DETAIL ROAD TOLL " + counter.element + " = " + id + " || " + m.latitude + " || " + m.longitude)
        counter.element++
    }
}
