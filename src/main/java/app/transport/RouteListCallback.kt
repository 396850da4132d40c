/*
 * Passes a chosen TaxiStop to NearbyRouteController.showNearbyRoute with the owning controller.
 * Both mode branches make the same call, so mode does not change the outcome.
 */
package app.transport

import app.transport.model.TaxiStop

class RouteListCallback(private val owner: NearbyRouteController,
        private val mode: Int) : (TaxiStop) -> Unit {

    override fun invoke(p1: TaxiStop) {
        when (mode) {
            0 -> {
                val route = p1
                NearbyRouteController.showNearbyRoute(owner, route)
            }
            else -> {
                val route = p1
                NearbyRouteController.showNearbyRoute(owner, route)
            }
        }
    }
}
