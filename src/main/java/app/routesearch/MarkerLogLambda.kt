/*
 * Logs each marker's id and coordinates with a running number taken from a shared IntRef, then
 * increments it so consecutive markers get consecutive numbers.
 */
package app.routesearch

class MarkerLogLambda(val counter: kotlin.jvm.internal.Ref.IntRef) : kotlin.jvm.functions.Function1<app.map.marker.Marker, kotlin.Unit> {
    override fun invoke(marker: app.map.marker.Marker) {
        val markerId = marker.markerId
        app.util2.UiHelper.logDebug(("[cht toll] ROUTE SEARCH CREATE DRIVE MARKER DETAIL TOLL " + counter.element) + " = " + markerId + " || " + marker.latitude + " || " + marker.longitude)
        counter.element++
    }
}
