/*
 * Copies each parking-layer toggle into a static flag on Main and into shared preferences, with
 * the branch chosen by the caseId given at construction. Four flag groups (non-nearby on-street,
 * non-nearby on-street parking, nearby on-street parking, nearby on-street) each pair several
 * vehicle-type flags with one space flag. Turning off the last vehicle flag a group tests clears
 * its space flag and unchecks a linked switch. Checking the space switch while every vehicle flag
 * is off turns the car flag on and checks a linked switch. Those programmatic isChecked changes
 * run any listener attached to the linked switch, so one toggle can set off others.
 */
package app.maplayer2

import android.widget.CompoundButton
import app.util2.UiHelper
import com.galbefen.Main

/**
 * One instance is made per switch. caseId picks the branch of onCheckedChanged, and owner supplies
 * the activity, the binding's switches and radioButtons.
 */
class ParkingCheckListener(activity: DrivingMapLayer, caseId: Int) :
    CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the when branch. 0 is for switches keyed by their view id, and 1 to 23 are for
     * specific Main flags. Any other value, including negatives and values above 23, falls to the
     * else branch.
     */
    val caseId: Int
    /**
     * Never reassigned after init. It is read on every call for activity (the preferences
     * context), binding and radioButtons.
     */
    val owner: DrivingMapLayer

    init {
        this.caseId = caseId
        owner = activity
    }

    /**
     * Runs for user taps and for programmatic isChecked changes alike, and cannot tell them apart.
     * In each vehicle branch the Main flag is assigned before the all-off test reads it, so the
     * test sees the new value.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (caseId) {
            0 -> {
                // Case 0 keys the preference by the view's numeric id, so several switches can
                // share this case and each saves under its own id string; for example, an id of 42
                // is saved under the key "42".
                val id = buttonView.id
                // Only the vibration switch gates the radio buttons: unchecking it disables every
                // entry in owner.radioButtons and checking it enables them again. Other switches
                // in this case only save their state.
                if (id == owner.binding.vibrationSwitch.id) {
                    for (radioButton in owner.radioButtons) {
                        radioButton.isEnabled = isChecked
                    }
                }
                // Runs for every switch in this case, after the enable loop; "" + id turns the Int
                // id into the key string.
                UiHelper.setSharedPreferencesBoolean(owner.activity, "" + id, isChecked)
            }

            1 -> {
                UiHelper.logDebug("[dlv] 2 " + Main.nonNearbyOnStreetCarEnable + " || " + Main.nonNearbyOnStreetVanEnable + " || " + Main.nonNearbyOnStreetBusEnable + " || " + Main.nonNearbyOnStreetDisableEnable)
                UiHelper.logDebug("[space enable] case isChecked: $isChecked")
                // The space toggle of the non-nearby on-street group follows isChecked only while
                // at least one of car, van, bus or disable is on. The else-if below is the exact
                // opposite test, so it runs whenever all four are off.
                if (Main.nonNearbyOnStreetCarEnable || Main.nonNearbyOnStreetVanEnable || Main.nonNearbyOnStreetBusEnable || Main.nonNearbyOnStreetDisableEnable) {
                    Main.nonNearbyOnStreetSpaceEnable = isChecked
                    UiHelper.setSharedPreferencesBoolean(
                        owner.activity,
                        "nonNearbyOnStreetSpaceEnable",
                        Main.nonNearbyOnStreetSpaceEnable
                    )
                } else if (!Main.nonNearbyOnStreetCarEnable && !Main.nonNearbyOnStreetVanEnable && !Main.nonNearbyOnStreetBusEnable && !Main.nonNearbyOnStreetDisableEnable) {
                    // With all four off, unchecking does nothing. Checking sets the space and car
                    // flags to true, but this branch writes neither to preferences. Example: car,
                    // van, bus and disable are all false and the user checks, so space and car
                    // become true and bikeSwitch is checked.
                    if (isChecked && !Main.nonNearbyOnStreetCarEnable && !Main.nonNearbyOnStreetVanEnable && !Main.nonNearbyOnStreetBusEnable && !Main.nonNearbyOnStreetDisableEnable) {
                        Main.nonNearbyOnStreetSpaceEnable = true
                        Main.nonNearbyOnStreetCarEnable = true
                        // Setting isChecked runs any OnCheckedChangeListener on bikeSwitch, but
                        // only when its state actually changes.
                        owner.binding.bikeSwitch.isChecked = true
                    }
                }
            }

            2 -> {
                // A plain flag with no dependent flags or switches: it is kept in Main and saved
                // under a key with the same name.
                Main.nearbyOnStreetParkingEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nearbyOnStreetParkingEnable",
                    Main.nearbyOnStreetParkingEnable
                )
            }

            3 -> {
                // Cases 3 to 7 each set one flag of the non-nearby on-street group, save it under
                // a key matching the field name, and then re-test the group.
                Main.nonNearbyOnStreetCarEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nonNearbyOnStreetCarEnable",
                    Main.nonNearbyOnStreetCarEnable
                )
                // All-off test over car, van, bus and disable. Example: only car was on and the
                // user unchecks it, so all four are false, the space flag is cleared and saved as
                // false, and reminderSwitch is unchecked. Turning a flag on never sets the space
                // flag here.
                if (!Main.nonNearbyOnStreetCarEnable && !Main.nonNearbyOnStreetVanEnable && !Main.nonNearbyOnStreetBusEnable && !Main.nonNearbyOnStreetDisableEnable) {
                    Main.nonNearbyOnStreetSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(
                        owner.activity,
                        "nonNearbyOnStreetSpaceEnable",
                        false
                    )
                    // Unchecking reminderSwitch runs its own listener only if the switch was
                    // checked; if it was already unchecked, no callback fires.
                    owner.binding.reminderSwitch.isChecked = false
                }
            }

            4 -> {
                // Same pattern as case 3 for the van flag, with the same four-flag test.
                Main.nonNearbyOnStreetVanEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nonNearbyOnStreetVanEnable",
                    Main.nonNearbyOnStreetVanEnable
                )
                if (!Main.nonNearbyOnStreetCarEnable && !Main.nonNearbyOnStreetVanEnable && !Main.nonNearbyOnStreetBusEnable && !Main.nonNearbyOnStreetDisableEnable) {
                    Main.nonNearbyOnStreetSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(
                        owner.activity,
                        "nonNearbyOnStreetSpaceEnable",
                        false
                    )
                    owner.binding.reminderSwitch.isChecked = false
                }
            }

            5 -> {
                // Same pattern for the bus flag.
                Main.nonNearbyOnStreetBusEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nonNearbyOnStreetBusEnable",
                    Main.nonNearbyOnStreetBusEnable
                )
                if (!Main.nonNearbyOnStreetCarEnable && !Main.nonNearbyOnStreetVanEnable && !Main.nonNearbyOnStreetBusEnable && !Main.nonNearbyOnStreetDisableEnable) {
                    Main.nonNearbyOnStreetSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(
                        owner.activity,
                        "nonNearbyOnStreetSpaceEnable",
                        false
                    )
                    owner.binding.reminderSwitch.isChecked = false
                }
            }

            6 -> {
                // The motor flag is set and saved, but the test below reads only car, van, bus and
                // disable. Whether the space flag clears therefore does not depend on this value.
                Main.nonNearbyOnStreetMotorEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nonNearbyOnStreetMotorEnable",
                    Main.nonNearbyOnStreetMotorEnable
                )
                if (!Main.nonNearbyOnStreetCarEnable && !Main.nonNearbyOnStreetVanEnable && !Main.nonNearbyOnStreetBusEnable && !Main.nonNearbyOnStreetDisableEnable) {
                    Main.nonNearbyOnStreetSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(
                        owner.activity,
                        "nonNearbyOnStreetSpaceEnable",
                        false
                    )
                    owner.binding.reminderSwitch.isChecked = false
                }
            }

            7 -> {
                // Same pattern for the disable flag, which is one of the four flags tested.
                Main.nonNearbyOnStreetDisableEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nonNearbyOnStreetDisableEnable",
                    Main.nonNearbyOnStreetDisableEnable
                )
                if (!Main.nonNearbyOnStreetCarEnable && !Main.nonNearbyOnStreetVanEnable && !Main.nonNearbyOnStreetBusEnable && !Main.nonNearbyOnStreetDisableEnable) {
                    Main.nonNearbyOnStreetSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(
                        owner.activity,
                        "nonNearbyOnStreetSpaceEnable",
                        false
                    )
                    owner.binding.reminderSwitch.isChecked = false
                }
            }

            // Space toggle for the nearby on-street parking group, which has three vehicle flags
            // (car, van, bus) and no disable flag. With any of them on, the space flag follows
            // isChecked and is saved; the else-if is the exact opposite test.
            8 -> if (Main.nearbyOnStreetParkingCarEnable || Main.nearbyOnStreetParkingVanEnable || Main.nearbyOnStreetParkingBusEnable) {
                Main.nearbyOnStreetParkingSpaceEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nearbyOnStreetParkingSpaceEnable",
                    isChecked
                )
            } else if (!Main.nearbyOnStreetParkingCarEnable && !Main.nearbyOnStreetParkingVanEnable && !Main.nearbyOnStreetParkingBusEnable) {
                // With all three off, only a check has an effect: the space and car flags become
                // true without being saved here, and transitSwitch is checked. Unchecking leaves
                // everything as it was.
                if (isChecked && !Main.nearbyOnStreetParkingCarEnable && !Main.nearbyOnStreetParkingVanEnable && !Main.nearbyOnStreetParkingBusEnable) {
                    Main.nearbyOnStreetParkingSpaceEnable = true
                    Main.nearbyOnStreetParkingCarEnable = true
                    // transitSwitch is also the switch case 20 checks in the same situation for
                    // its own group.
                    owner.binding.transitSwitch.isChecked = true
                }
            }

            9 -> {
                // Case 9 writes the non-nearby on-street parking bus flag and tests that group's
                // four flags, the same group as cases 14 to 18. Like the other non-nearby cases,
                // it clears by unchecking reminderSwitch.
                Main.nonNearbyOnStreetParkingBusEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nonNearbyOnStreetParkingBusEnable",
                    Main.nonNearbyOnStreetParkingBusEnable
                )
                if (!Main.nonNearbyOnStreetParkingCarEnable && !Main.nonNearbyOnStreetParkingVanEnable && !Main.nonNearbyOnStreetParkingBusEnable && !Main.nonNearbyOnStreetParkingDisableEnable) {
                    Main.nonNearbyOnStreetParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(
                        owner.activity,
                        "nonNearbyOnStreetParkingSpaceEnable",
                        false
                    )
                    owner.binding.reminderSwitch.isChecked = false
                }
            }

            10 -> {
                // Cases 10 to 12 keep the three vehicle flags of the nearby on-street parking
                // group that case 8 reads.
                Main.nearbyOnStreetParkingCarEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nearbyOnStreetParkingCarEnable",
                    Main.nearbyOnStreetParkingCarEnable
                )
                // Three-flag all-off test. Example: van and bus are already off and car is
                // unchecked here, so all three are false; the space flag is cleared and saved, and
                // contactSwitch is unchecked.
                if (!Main.nearbyOnStreetParkingCarEnable && !Main.nearbyOnStreetParkingVanEnable && !Main.nearbyOnStreetParkingBusEnable) {
                    Main.nearbyOnStreetParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(
                        owner.activity,
                        "nearbyOnStreetParkingSpaceEnable",
                        false
                    )
                    // The nearby groups (cases 10 to 12 and 21 to 23) uncheck contactSwitch, where
                    // the non-nearby groups uncheck reminderSwitch.
                    owner.binding.contactSwitch.isChecked = false
                }
            }

            11 -> {
                // Van flag, with the same three-flag test as case 10.
                Main.nearbyOnStreetParkingVanEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nearbyOnStreetParkingVanEnable",
                    Main.nearbyOnStreetParkingVanEnable
                )
                if (!Main.nearbyOnStreetParkingCarEnable && !Main.nearbyOnStreetParkingVanEnable && !Main.nearbyOnStreetParkingBusEnable) {
                    Main.nearbyOnStreetParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(
                        owner.activity,
                        "nearbyOnStreetParkingSpaceEnable",
                        false
                    )
                    owner.binding.contactSwitch.isChecked = false
                }
            }

            12 -> {
                // Bus flag, with the same three-flag test as case 10.
                Main.nearbyOnStreetParkingBusEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nearbyOnStreetParkingBusEnable",
                    Main.nearbyOnStreetParkingBusEnable
                )
                if (!Main.nearbyOnStreetParkingCarEnable && !Main.nearbyOnStreetParkingVanEnable && !Main.nearbyOnStreetParkingBusEnable) {
                    Main.nearbyOnStreetParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(
                        owner.activity,
                        "nearbyOnStreetParkingSpaceEnable",
                        false
                    )
                    owner.binding.contactSwitch.isChecked = false
                }
            }

            13 -> {
                // A plain flag saved under its own name, with no dependent switches.
                Main.nonNearbyOnStreetParkingEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nonNearbyOnStreetParkingEnable",
                    Main.nonNearbyOnStreetParkingEnable
                )
            }

            14 -> {
                UiHelper.logDebug("[dlv] 1 " + Main.nonNearbyOnStreetCarEnable + " || " + Main.nonNearbyOnStreetVanEnable + " || " + Main.nonNearbyOnStreetBusEnable + " || " + Main.nonNearbyOnStreetParkingDisableEnable)
                // Space toggle for the non-nearby on-street parking group. It works like case 1
                // but on the Parking-named flags, and again the else-if is the exact opposite of
                // this test.
                if (Main.nonNearbyOnStreetParkingCarEnable || Main.nonNearbyOnStreetParkingVanEnable || Main.nonNearbyOnStreetParkingBusEnable || Main.nonNearbyOnStreetParkingDisableEnable) {
                    Main.nonNearbyOnStreetParkingSpaceEnable = isChecked
                    UiHelper.setSharedPreferencesBoolean(
                        owner.activity,
                        "nonNearbyOnStreetParkingSpaceEnable",
                        isChecked
                    )
                } else if (!Main.nonNearbyOnStreetParkingCarEnable && !Main.nonNearbyOnStreetParkingVanEnable && !Main.nonNearbyOnStreetParkingBusEnable && !Main.nonNearbyOnStreetParkingDisableEnable) {
                    // Checking while all four are off turns on this group's space and car flags
                    // without saving them, and checks bikeSwitch, the same switch case 1 uses.
                    if (isChecked && !Main.nonNearbyOnStreetParkingCarEnable && !Main.nonNearbyOnStreetParkingVanEnable && !Main.nonNearbyOnStreetParkingBusEnable && !Main.nonNearbyOnStreetParkingDisableEnable) {
                        Main.nonNearbyOnStreetParkingSpaceEnable = true
                        Main.nonNearbyOnStreetParkingCarEnable = true
                        owner.binding.bikeSwitch.isChecked = true
                    }
                }
            }

            15 -> {
                // Cases 15 to 18 set the car, van, motor and disable flags of the non-nearby
                // on-street parking group. Each re-tests car, van, bus and disable; when all are
                // off, it clears and saves the space flag and unchecks reminderSwitch.
                Main.nonNearbyOnStreetParkingCarEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nonNearbyOnStreetParkingCarEnable",
                    Main.nonNearbyOnStreetParkingCarEnable
                )
                if (!Main.nonNearbyOnStreetParkingCarEnable && !Main.nonNearbyOnStreetParkingVanEnable && !Main.nonNearbyOnStreetParkingBusEnable && !Main.nonNearbyOnStreetParkingDisableEnable) {
                    Main.nonNearbyOnStreetParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(
                        owner.activity,
                        "nonNearbyOnStreetParkingSpaceEnable",
                        false
                    )
                    owner.binding.reminderSwitch.isChecked = false
                }
            }

            16 -> {
                // Van flag of this group, with the same four-flag test.
                Main.nonNearbyOnStreetParkingVanEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nonNearbyOnStreetParkingVanEnable",
                    Main.nonNearbyOnStreetParkingVanEnable
                )
                if (!Main.nonNearbyOnStreetParkingCarEnable && !Main.nonNearbyOnStreetParkingVanEnable && !Main.nonNearbyOnStreetParkingBusEnable && !Main.nonNearbyOnStreetParkingDisableEnable) {
                    Main.nonNearbyOnStreetParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(
                        owner.activity,
                        "nonNearbyOnStreetParkingSpaceEnable",
                        false
                    )
                    owner.binding.reminderSwitch.isChecked = false
                }
            }

            17 -> {
                // Motor flag; as in case 6, the test below does not read it.
                Main.nonNearbyOnStreetParkingMotorEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nonNearbyOnStreetParkingMotorEnable",
                    Main.nonNearbyOnStreetParkingMotorEnable
                )
                if (!Main.nonNearbyOnStreetParkingCarEnable && !Main.nonNearbyOnStreetParkingVanEnable && !Main.nonNearbyOnStreetParkingBusEnable && !Main.nonNearbyOnStreetParkingDisableEnable) {
                    Main.nonNearbyOnStreetParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(
                        owner.activity,
                        "nonNearbyOnStreetParkingSpaceEnable",
                        false
                    )
                    owner.binding.reminderSwitch.isChecked = false
                }
            }

            18 -> {
                // Disable flag, which is one of the four flags tested.
                Main.nonNearbyOnStreetParkingDisableEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nonNearbyOnStreetParkingDisableEnable",
                    Main.nonNearbyOnStreetParkingDisableEnable
                )
                if (!Main.nonNearbyOnStreetParkingCarEnable && !Main.nonNearbyOnStreetParkingVanEnable && !Main.nonNearbyOnStreetParkingBusEnable && !Main.nonNearbyOnStreetParkingDisableEnable) {
                    Main.nonNearbyOnStreetParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(
                        owner.activity,
                        "nonNearbyOnStreetParkingSpaceEnable",
                        false
                    )
                    owner.binding.reminderSwitch.isChecked = false
                }
            }

            19 -> {
                // A plain flag saved under its own name.
                Main.nearbyOnStreetEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nearbyOnStreetEnable",
                    Main.nearbyOnStreetEnable
                )
            }

            // Space toggle for the nearby on-street group, over car, van and bus. The flag in Main
            // is nearbyParkingSpaceEnable, while the preference key is nearbyOnStreetSpaceEnable;
            // cases 21 to 23 write the same pair.
            20 -> if (Main.nearbyOnStreetCarEnable || Main.nearbyOnStreetVanEnable || Main.nearbyOnStreetBusEnable) {
                Main.nearbyParkingSpaceEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nearbyOnStreetSpaceEnable",
                    isChecked
                )
            } else if (!Main.nearbyOnStreetCarEnable && !Main.nearbyOnStreetVanEnable && !Main.nearbyOnStreetBusEnable) {
                // With all three off, checking sets nearbyParkingSpaceEnable and the car flag to
                // true and checks transitSwitch, as case 8 does for its own group.
                if (isChecked && !Main.nearbyOnStreetCarEnable && !Main.nearbyOnStreetVanEnable && !Main.nearbyOnStreetBusEnable) {
                    Main.nearbyParkingSpaceEnable = true
                    Main.nearbyOnStreetCarEnable = true
                    owner.binding.transitSwitch.isChecked = true
                }
            }

            21 -> {
                // Cases 21 to 23 each set one nearby on-street vehicle flag and save it under its
                // own name.
                Main.nearbyOnStreetCarEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nearbyOnStreetCarEnable",
                    Main.nearbyOnStreetCarEnable
                )
                // When car, van and bus are all off, nearbyParkingSpaceEnable is cleared and saved
                // under nearbyOnStreetSpaceEnable, and contactSwitch is unchecked.
                if (!Main.nearbyOnStreetCarEnable && !Main.nearbyOnStreetVanEnable && !Main.nearbyOnStreetBusEnable) {
                    Main.nearbyParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(
                        owner.activity,
                        "nearbyOnStreetSpaceEnable",
                        false
                    )
                    owner.binding.contactSwitch.isChecked = false
                }
            }

            22 -> {
                // Van flag, with the same three-flag test.
                Main.nearbyOnStreetVanEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nearbyOnStreetVanEnable",
                    Main.nearbyOnStreetVanEnable
                )
                if (!Main.nearbyOnStreetCarEnable && !Main.nearbyOnStreetVanEnable && !Main.nearbyOnStreetBusEnable) {
                    Main.nearbyParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(
                        owner.activity,
                        "nearbyOnStreetSpaceEnable",
                        false
                    )
                    owner.binding.contactSwitch.isChecked = false
                }
            }

            23 -> {
                // Bus flag, with the same three-flag test.
                Main.nearbyOnStreetBusEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nearbyOnStreetBusEnable",
                    Main.nearbyOnStreetBusEnable
                )
                if (!Main.nearbyOnStreetCarEnable && !Main.nearbyOnStreetVanEnable && !Main.nearbyOnStreetBusEnable) {
                    Main.nearbyParkingSpaceEnable = false
                    UiHelper.setSharedPreferencesBoolean(
                        owner.activity,
                        "nearbyOnStreetSpaceEnable",
                        false
                    )
                    owner.binding.contactSwitch.isChecked = false
                }
            }

            else -> {
                // Every caseId not matched above, including negative ones, lands here and sets
                // nonNearbyOnStreetEnable.
                Main.nonNearbyOnStreetEnable = isChecked
                UiHelper.setSharedPreferencesBoolean(
                    owner.activity,
                    "nonNearbyOnStreetEnable",
                    Main.nonNearbyOnStreetEnable
                )
            }
        }
    }
}
