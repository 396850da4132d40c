/*
 * Passes a clicked TaxiStop to the host dialog's onStopItemClick together with the label fixed at
 * construction. Both branches behave the same, and a value that is not a TaxiStop throws
 * ClassCastException.
 */
package app.clicks

import app.transport.model.TaxiStop

class RouteListCallback(
    private val host: NearbyStopDialog,
    private val label: String,
    private val branch: Int,
) : (Any?) -> Unit {

    override fun invoke(it: Any?) {
        when (branch) {
            0 -> {
                val nearByRouteList = it as TaxiStop
                host.onStopItemClick(nearByRouteList, label)
            }
            else -> {
                val nearByRouteList = it as TaxiStop
                host.onStopItemClick(nearByRouteList, label)
            }
        }
    }
}
