/*
 * Opens the drive page for a fixed point when clicked. Kind 0 passes the point as From and any
 * other kind passes it as To, along with the given name and parkId.
 */
package app.carpark3

import android.view.View

class CarParkRouteClickListener(
    val owner: CarparkDetailsView,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val parkId: String,
    val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (kind == 0) {
            owner.callDrivePage(latitude, longitude, "From", name, parkId)
        } else {
            owner.callDrivePage(latitude, longitude, "To", name, parkId)
        }
    }
}
