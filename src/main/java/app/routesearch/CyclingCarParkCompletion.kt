package app.routesearch

import app.util2.UiHelper

/** Told when the cycling page's car park load ends; a failure is logged, the map keeps its markers. */
object CyclingCarParkCompletion : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (cause != null) {
            UiHelper.logDebug("[cycling carpark] load ended: $cause")
        }
    }
}
