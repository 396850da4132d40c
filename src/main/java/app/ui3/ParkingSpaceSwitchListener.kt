/*
 * Keeps an on-street parking layer in step with its vehicle-type flags in Main when the layer
 * switch is toggled, with kind choosing which of the two layers. If at least one vehicle type of
 * that layer is on, the layer flag follows the switch and is saved to shared preferences under a
 * key named after the flag. If none is on, switching the layer on forces the layer and car flags
 * on and checks the matching light-vehicle switch, while switching it off changes nothing.
 */
package app.ui3

import android.widget.CompoundButton
import app.util2.UiHelper
import com.galbefen.Main

/**
 * kind 0 selects the non-nearby flags, including the Disable flag, and the non-metered
 * light-vehicle switch; any other value selects the nearby flags and the metered light-vehicle
 * switch.
 */
class ParkingSpaceSwitchListener(
    val owner: OnStreetLegendDialog,
    val kind: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean,
    ) {
        when (kind) {
            0 -> if (!Main.nonNearbyOnStreetParkingCarEnable && !Main.nonNearbyOnStreetParkingVanEnable
                && !Main.nonNearbyOnStreetParkingBusEnable && !Main.nonNearbyOnStreetParkingDisableEnable
            ) {
                if (!Main.nonNearbyOnStreetParkingCarEnable && !Main.nonNearbyOnStreetParkingVanEnable
                    && !Main.nonNearbyOnStreetParkingBusEnable && !Main.nonNearbyOnStreetParkingDisableEnable
                ) {
                    // No vehicle type is on: turning the layer on also turns on light vehicles
                    if (isChecked && !Main.nonNearbyOnStreetParkingCarEnable && !Main.nonNearbyOnStreetParkingVanEnable
                        && !Main.nonNearbyOnStreetParkingBusEnable && !Main.nonNearbyOnStreetParkingDisableEnable
                    ) {
                        Main.nonNearbyOnStreetParkingSpaceEnable = true
                        Main.nonNearbyOnStreetParkingCarEnable = true
                        // Checking this switch runs its own change listener if its state changes;
                        // on this path nothing is written to shared preferences.
                        owner.onStreetNonMeteredParkingDialogLightVehicleSwitch.isChecked = true
                    }
                }
            } else {
                Main.nonNearbyOnStreetParkingSpaceEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.context,
                    "nonNearbyOnStreetParkingSpaceEnable",
                    Main.nonNearbyOnStreetParkingSpaceEnable,
                )
            }
            else -> if (!Main.nearbyOnStreetParkingCarEnable && !Main.nearbyOnStreetParkingVanEnable
                && !Main.nearbyOnStreetParkingBusEnable
            ) {
                // Unlike kind 0, the nearby check looks at three vehicle types, not four.
                if (!Main.nearbyOnStreetParkingCarEnable && !Main.nearbyOnStreetParkingVanEnable
                    && !Main.nearbyOnStreetParkingBusEnable
                ) {
                    // No vehicle type is on: turning the layer on also turns on light vehicles
                    if (isChecked && !Main.nearbyOnStreetParkingCarEnable && !Main.nearbyOnStreetParkingVanEnable
                        && !Main.nearbyOnStreetParkingBusEnable
                    ) {
                        Main.nearbyOnStreetParkingSpaceEnable = true
                        Main.nearbyOnStreetParkingCarEnable = true
                        owner.onStreetMeteredParkingDialogLightVehicleSwitch.isChecked = true
                    }
                }
            } else {
                // Reached when any nearby vehicle type is on; the saved value is the switch state
                // just set.
                Main.nearbyOnStreetParkingSpaceEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.context,
                    "nearbyOnStreetParkingSpaceEnable",
                    Main.nearbyOnStreetParkingSpaceEnable,
                )
            }
        }
    }
}
