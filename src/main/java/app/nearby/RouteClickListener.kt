/*
 * Forwards a click to the supplied function with the stored TaxiStop.
 */
package app.nearby

import android.view.View
import app.transport.model.TaxiStop

class RouteClickListener(
    private val clickListener: (TaxiStop) -> Unit,
    private val nearbyRoute: TaxiStop,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Both branches make the same call, so every mode value behaves the same.
        when (mode) {
            0 -> clickListener.invoke(nearbyRoute)
            else -> clickListener.invoke(nearbyRoute)
        }
    }
}
