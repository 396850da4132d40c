/*
 * Handles taps on on-street parking filters: each option flips one global flag in Main and
 * persists it under a preference key of the same name. Options 0 to 2 are cycling car, van and
 * bus; 4 to 8 are non-cycling car, van, bus, motor and disabled; 3 is the non-cycling master flag;
 * and any other value is the cycling master flag. After a vehicle flag changes, a group's space
 * flag cannot stay on while none of that group's counted vehicle types are on. In that case the
 * code clears the flag, persists false and unchecks the matching switch. The two master flags have
 * no such dependency.
 */
package app.parking

import android.view.View
import com.galbefen.Main
import app.util2.UiHelper

class ParkingToggleClickListener(val owner : NearbyTypeDialog, val option : Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Every branch writes the preference right after flipping, so Main and storage agree
        // before any dependent clearing runs.
        when (option) {
            0 -> {
                Main.cycleNearbyOnStreetParkingCarEnable = !Main.cycleNearbyOnStreetParkingCarEnable
                UiHelper.setSharedPreferencesBoolean(owner.activity, "cycleNearbyOnStreetParkingCarEnable", Main.cycleNearbyOnStreetParkingCarEnable)
                // The check runs after the flip, so it sees the new value. For example, with car
                // true and van and bus false, the tap turns car off, all three are off, and the
                // cycling space flag and meteredSpacesSwitch are cleared.
                if (!Main.cycleNearbyOnStreetParkingCarEnable && !Main.cycleNearbyOnStreetParkingVanEnable && !Main.cycleNearbyOnStreetParkingBusEnable) {
                    Main.cycleNearbyOnStreetParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(owner.activity, "cycleNearbyOnStreetParkingSpaceEnable", false)
                    // Unchecking keeps the visible switch matching the cleared flag; if the flag
                    // was already false, this only repeats the same state.
                    owner.meteredSpacesSwitch.isChecked = false
                }
            }
            1 -> {
                Main.cycleNearbyOnStreetParkingVanEnable = !Main.cycleNearbyOnStreetParkingVanEnable
                UiHelper.setSharedPreferencesBoolean(owner.activity, "cycleNearbyOnStreetParkingVanEnable", Main.cycleNearbyOnStreetParkingVanEnable)
                // Same three-flag check as option 0; which flag was toggled does not change the
                // condition.
                if (!Main.cycleNearbyOnStreetParkingCarEnable && !Main.cycleNearbyOnStreetParkingVanEnable && !Main.cycleNearbyOnStreetParkingBusEnable) {
                    Main.cycleNearbyOnStreetParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(owner.activity, "cycleNearbyOnStreetParkingSpaceEnable", false)
                    owner.meteredSpacesSwitch.isChecked = false
                }
            }
            2 -> {
                Main.cycleNearbyOnStreetParkingBusEnable = !Main.cycleNearbyOnStreetParkingBusEnable
                UiHelper.setSharedPreferencesBoolean(owner.activity, "cycleNearbyOnStreetParkingBusEnable", Main.cycleNearbyOnStreetParkingBusEnable)
                if (!Main.cycleNearbyOnStreetParkingCarEnable && !Main.cycleNearbyOnStreetParkingVanEnable && !Main.cycleNearbyOnStreetParkingBusEnable) {
                    Main.cycleNearbyOnStreetParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(owner.activity, "cycleNearbyOnStreetParkingSpaceEnable", false)
                    owner.meteredSpacesSwitch.isChecked = false
                }
            }
            3 -> {
                // Master flags toggle alone; the space flags and switches are left as they are.
                Main.nonCycleNearbyOnStreetParkingEnable = !Main.nonCycleNearbyOnStreetParkingEnable
                UiHelper.setSharedPreferencesBoolean(owner.activity, "nonCycleNearbyOnStreetParkingEnable", Main.nonCycleNearbyOnStreetParkingEnable)
            }
            4 -> {
                Main.nonCycleNearbyOnStreetParkingCarEnable = !Main.nonCycleNearbyOnStreetParkingCarEnable
                UiHelper.setSharedPreferencesBoolean(owner.activity, "nonCycleNearbyOnStreetParkingCarEnable", Main.nonCycleNearbyOnStreetParkingCarEnable)
                // The non-cycling check covers four flags (car, van, bus and disabled) against the
                // cycling group's three. For example, with disabled on, the space flag stays on
                // even after car, van and bus are all off.
                if (!Main.nonCycleNearbyOnStreetParkingCarEnable && !Main.nonCycleNearbyOnStreetParkingVanEnable && !Main.nonCycleNearbyOnStreetParkingBusEnable && !Main.nonCycleNearbyOnStreetParkingDisableEnable) {
                    Main.nonCycleNearbyOnStreetParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(owner.activity, "nonCycleNearbyOnStreetParkingSpaceEnable", false)
                    owner.nonMeteredSpacesSwitch.isChecked = false
                }
            }
            5 -> {
                Main.nonCycleNearbyOnStreetParkingVanEnable = !Main.nonCycleNearbyOnStreetParkingVanEnable
                UiHelper.setSharedPreferencesBoolean(owner.activity, "nonCycleNearbyOnStreetParkingVanEnable", Main.nonCycleNearbyOnStreetParkingVanEnable)
                if (!Main.nonCycleNearbyOnStreetParkingCarEnable && !Main.nonCycleNearbyOnStreetParkingVanEnable && !Main.nonCycleNearbyOnStreetParkingBusEnable && !Main.nonCycleNearbyOnStreetParkingDisableEnable) {
                    Main.nonCycleNearbyOnStreetParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(owner.activity, "nonCycleNearbyOnStreetParkingSpaceEnable", false)
                    owner.nonMeteredSpacesSwitch.isChecked = false
                }
            }
            6 -> {
                Main.nonCycleNearbyOnStreetParkingBusEnable = !Main.nonCycleNearbyOnStreetParkingBusEnable
                UiHelper.setSharedPreferencesBoolean(owner.activity, "nonCycleNearbyOnStreetParkingBusEnable", Main.nonCycleNearbyOnStreetParkingBusEnable)
                if (!Main.nonCycleNearbyOnStreetParkingCarEnable && !Main.nonCycleNearbyOnStreetParkingVanEnable && !Main.nonCycleNearbyOnStreetParkingBusEnable && !Main.nonCycleNearbyOnStreetParkingDisableEnable) {
                    Main.nonCycleNearbyOnStreetParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(owner.activity, "nonCycleNearbyOnStreetParkingSpaceEnable", false)
                    owner.nonMeteredSpacesSwitch.isChecked = false
                }
            }
            7 -> {
                Main.nonCycleNearbyOnStreetParkingMotorEnable = !Main.nonCycleNearbyOnStreetParkingMotorEnable
                UiHelper.setSharedPreferencesBoolean(owner.activity, "nonCycleNearbyOnStreetParkingMotorEnable", Main.nonCycleNearbyOnStreetParkingMotorEnable)
                // Motor is not among the checked flags, so toggling it clears the space flag only
                // when car, van, bus and disabled are already all off, whatever the new motor
                // value.
                if (!Main.nonCycleNearbyOnStreetParkingCarEnable && !Main.nonCycleNearbyOnStreetParkingVanEnable && !Main.nonCycleNearbyOnStreetParkingBusEnable && !Main.nonCycleNearbyOnStreetParkingDisableEnable) {
                    Main.nonCycleNearbyOnStreetParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(owner.activity, "nonCycleNearbyOnStreetParkingSpaceEnable", false)
                    owner.nonMeteredSpacesSwitch.isChecked = false
                }
            }
            8 -> {
                Main.nonCycleNearbyOnStreetParkingDisableEnable = !Main.nonCycleNearbyOnStreetParkingDisableEnable
                UiHelper.setSharedPreferencesBoolean(owner.activity, "nonCycleNearbyOnStreetParkingDisableEnable", Main.nonCycleNearbyOnStreetParkingDisableEnable)
                // Turning disabled off while car, van and bus are already off clears the
                // non-cycling space flag and unchecks nonMeteredSpacesSwitch.
                if (!Main.nonCycleNearbyOnStreetParkingCarEnable && !Main.nonCycleNearbyOnStreetParkingVanEnable && !Main.nonCycleNearbyOnStreetParkingBusEnable && !Main.nonCycleNearbyOnStreetParkingDisableEnable) {
                    Main.nonCycleNearbyOnStreetParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(owner.activity, "nonCycleNearbyOnStreetParkingSpaceEnable", false)
                    owner.nonMeteredSpacesSwitch.isChecked = false
                }
            }
            else -> {
                // Any option outside 0 to 8 lands here, including negative values.
                Main.cycleNearbyOnStreetParkingEnable = !Main.cycleNearbyOnStreetParkingEnable
                UiHelper.setSharedPreferencesBoolean(owner.activity, "cycleNearbyOnStreetParkingEnable", Main.cycleNearbyOnStreetParkingEnable)
            }
        }
    }
}
