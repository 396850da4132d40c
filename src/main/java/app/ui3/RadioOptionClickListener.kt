/*
 * Handles a tap on one radio option in the ride option dialog: kind picks which preference the tap
 * sets, and index is the option's position in its group. Each branch writes the same string to a
 * static field on Main and to shared preferences under a matching key. It then logs the value and
 * asks the dialog to redraw its radio states. The in-memory value and the stored value change
 * together.
 */
package app.ui3

import android.view.View
import com.galbefen.Main
import app.util2.UiHelper

class RadioOptionClickListener(
    val owner: SetRideOptionDialog, val index: Int, val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // The value is zero-based: index 2 is saved as "2".
                Main.rideOrder = index.toString()
                UiHelper.setSharedPreferencesString(owner.activity,
                    key = "rideOrder", value = index.toString()
                )
                UiHelper.logDebug("SET RIDE ORDER RADIO AAA>>> " + Main.rideOrder)
                owner.updateRadioStates()
            }
            1 -> {
                // The value is one-based: index 0 is saved as "1" and index 2 as "3".
                Main.mtrPrefer = (index + 1).toString()
                UiHelper.setSharedPreferencesString(owner.activity,
                    key = "mtrPrefer", value = (index + 1).toString()
                )
                UiHelper.logDebug("SET RIDE ORDER RADIO AAA>>> " + Main.mtrPrefer)
                owner.updateRadioStates()
            }
            2 -> {
                Main.rideMode = index.toString()
                UiHelper.setSharedPreferencesString(owner.activity, key = "rideMode", value = index.toString())
                UiHelper.logDebug("SET RIDE MODE RADIO AAA>>> " + Main.rideMode)
                owner.updateRadioStates()
                // Changing ride mode also empties nearbyOnStreetParkingCarEnable on the activity,
                // after the redraw.
                owner.activity.nearbyOnStreetParkingCarEnable = ""
            }
            3 -> {
                // While transfer preference is disabled, a tap here changes nothing, not even the
                // radio redraw. When it is enabled, the value is one-based, like mtrPrefer.
                if (Main.transferPreferEnabled) {
                    Main.transferPrefer = (index + 1).toString()
                    UiHelper.setSharedPreferencesString(owner.activity,
                        key = "transferPrefer",
                        value = (index + 1).toString()
                    )
                    UiHelper.logDebug("SET TRANSFER MODE RADIO AAA>>> " + Main.transferPrefer)
                    owner.updateRadioStates()
                }
            }
            4 -> {
                Main.rideWalk = index.toString()
                UiHelper.setSharedPreferencesString(owner.activity, key = "rideWalk", value = index.toString())
                UiHelper.logDebug("SET RIDE WALK RADIO AAA>>> " + Main.rideWalk)
                owner.updateRadioStates()
            }
            else -> {
                val a = owner.activity
                // Indexes 0 to 2 each map to a fixed walkRoute letter. Any other index leaves
                // walkRoute as it was, but rideWalkingMode below is still saved and redrawn.
                when (index) {
                    0 -> {
                        Main.walkRoute = "Q"
                        UiHelper.setSharedPreferencesString(a, key = "walkRoute", value = Main.walkRoute)
                    }
                    1 -> {
                        Main.walkRoute = "V"
                        UiHelper.setSharedPreferencesString(a, key = "walkRoute", value = Main.walkRoute)
                    }
                    2 -> {
                        Main.walkRoute = "M"
                        UiHelper.setSharedPreferencesString(a, key = "walkRoute", value = Main.walkRoute)
                    }
                }
                Main.rideWalkingMode = index.toString()
                UiHelper.setSharedPreferencesString(a, key = "rideWalkingMode", value = index.toString())
                UiHelper.logDebug("SET RIDE WALKING MODE RADIO AAA>>> " + Main.rideWalkingMode)
                owner.updateRadioStates()
            }
        }
    }
}
