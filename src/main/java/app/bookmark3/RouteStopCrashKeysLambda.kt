package app.bookmark3

import app.crash.CrashlyticsKeys
import kotlin.jvm.internal.Ref

/**
 * Records the route stop counts as Crashlytics custom keys.
 */
internal class RouteStopCrashKeysLambda(
    private val routeStopSizeRef: Ref.IntRef,
    private val routeStopList: ArrayList<*>
) : (CrashlyticsKeys) -> Unit {
    override fun invoke(p1: CrashlyticsKeys) {
        // The size is read from the shared ref when invoked, not at construction.
        p1.setInt(routeStopSizeRef.element, "routeStopSize")
        p1.setInt(routeStopList.size, "routeStopListSize")
    }
}
