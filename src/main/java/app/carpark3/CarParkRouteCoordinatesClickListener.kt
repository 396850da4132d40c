/*
 * Opens the drive page like the fixed-point route listener. It reads coordinates from the shared
 * Refs at click time and takes the name and park id from the owner; kind 0 means From, otherwise
 * To.
 */
package app.carpark3

import android.view.View
import kotlin.jvm.internal.Ref

class CarParkRouteCoordinatesClickListener(
    val owner: CarparkDetailsView,
    val latRef: Ref.DoubleRef,
    val lonRef: Ref.DoubleRef,
    val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (kind == 0) {
            owner.callDrivePage(latRef.element, lonRef.element, "From", owner.carParkName, owner.parkId)
        } else {
            owner.callDrivePage(latRef.element, lonRef.element, "To", owner.carParkName, owner.parkId)
        }
    }
}
