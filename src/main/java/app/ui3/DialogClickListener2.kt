package app.ui3

import android.view.View
import android.widget.Switch
import app.util2.UiHelper
import com.galbefen.Main

/**
 * The on-street parking legend's close view (code 0) and its switches. Each switch writes its
 * Main flag from the switch's new state and stores it under a key named after the flag, as the
 * map layer dialog's switches do. The metered codes are 4 (the layer), 7, 8 and 9 (light vehicle,
 * goods vehicle, bus); the non-metered codes are 10 (the layer), 1, 2, 3, 5 and 6 (light vehicle,
 * goods vehicle, bus, motor cycles, disabled). When a vehicle switch leaves no vehicle type on,
 * the spaces flag of that group goes off with its switch.
 */
class DialogClickListener2(private val owner: OnStreetLegendDialog, private val code: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        if (code == 0) {
            owner.dismissDialog()
            return
        }
        val checked = (view as Switch).isChecked
        when (code) {
            4 -> {
                Main.nearbyOnStreetParkingEnable = checked
                UiHelper.setSharedPreferencesBoolean(owner.context, "nearbyOnStreetParkingEnable", checked)
            }
            10 -> {
                Main.nonNearbyOnStreetParkingEnable = checked
                UiHelper.setSharedPreferencesBoolean(owner.context, "nonNearbyOnStreetParkingEnable", checked)
            }
            7, 8, 9 -> {
                when (code) {
                    7 -> {
                        Main.nearbyOnStreetParkingCarEnable = checked
                        UiHelper.setSharedPreferencesBoolean(owner.context, "nearbyOnStreetParkingCarEnable", checked)
                    }
                    8 -> {
                        Main.nearbyOnStreetParkingVanEnable = checked
                        UiHelper.setSharedPreferencesBoolean(owner.context, "nearbyOnStreetParkingVanEnable", checked)
                    }
                    else -> {
                        Main.nearbyOnStreetParkingBusEnable = checked
                        UiHelper.setSharedPreferencesBoolean(owner.context, "nearbyOnStreetParkingBusEnable", checked)
                    }
                }
                if (!Main.nearbyOnStreetParkingCarEnable && !Main.nearbyOnStreetParkingVanEnable && !Main.nearbyOnStreetParkingBusEnable) {
                    Main.nearbyOnStreetParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(owner.context, "nearbyOnStreetParkingSpaceEnable", false)
                    owner.onStreetMeteredParkingDialogSpacesSwitch.isChecked = false
                }
            }
            else -> {
                when (code) {
                    1 -> {
                        Main.nonNearbyOnStreetParkingCarEnable = checked
                        UiHelper.setSharedPreferencesBoolean(owner.context, "nonNearbyOnStreetParkingCarEnable", checked)
                    }
                    2 -> {
                        Main.nonNearbyOnStreetParkingVanEnable = checked
                        UiHelper.setSharedPreferencesBoolean(owner.context, "nonNearbyOnStreetParkingVanEnable", checked)
                    }
                    3 -> {
                        Main.nonNearbyOnStreetParkingBusEnable = checked
                        UiHelper.setSharedPreferencesBoolean(owner.context, "nonNearbyOnStreetParkingBusEnable", checked)
                    }
                    5 -> {
                        Main.nonNearbyOnStreetParkingMotorEnable = checked
                        UiHelper.setSharedPreferencesBoolean(owner.context, "nonNearbyOnStreetParkingMotorEnable", checked)
                    }
                    else -> {
                        Main.nonNearbyOnStreetParkingDisableEnable = checked
                        UiHelper.setSharedPreferencesBoolean(owner.context, "nonNearbyOnStreetParkingDisableEnable", checked)
                    }
                }
                if (!Main.nonNearbyOnStreetParkingCarEnable && !Main.nonNearbyOnStreetParkingVanEnable && !Main.nonNearbyOnStreetParkingBusEnable && !Main.nonNearbyOnStreetParkingDisableEnable) {
                    Main.nonNearbyOnStreetParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(owner.context, "nonNearbyOnStreetParkingSpaceEnable", false)
                    owner.onStreetNonMeteredParkingDialogSpacesSwitch.isChecked = false
                }
            }
        }
    }
}
