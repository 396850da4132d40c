/*
 * Adds the given route, which must be a RouteInfo2, to the owner's route history.
 */
package app.transport

import app.model2.RouteInfo2

class BusListLambda(
    val owner: TransportInfoView,
    val kind: Int
) : Function1<Any, Unit> {

    override fun invoke(routeInfo: Any) {
        TransportInfoView.addRouteHistory(owner, routeInfo as RouteInfo2)
    }
}
