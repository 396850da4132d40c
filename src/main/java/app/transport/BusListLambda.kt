package app.transport

import app.model2.RouteInfo2

/**
 * Every call adds routeInfo to the owner's route history, whatever kind is.
 */
class BusListLambda(
    val owner: TransportInfoView,
    val kind: Int
) : Function1<RouteInfo2, Unit> {

    override fun invoke(routeInfo: RouteInfo2) {
        TransportInfoView.addRouteHistory(owner, routeInfo)
    }
}
