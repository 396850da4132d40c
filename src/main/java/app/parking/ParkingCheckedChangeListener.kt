/*
 * Reacts to the on-street parking space switch for the non-cycling view (option 0) or the cycling
 * view (any other option). The space flag may only change while at least one vehicle type in that
 * group is on. Otherwise it is forced off and persisted, its switch is unchecked and a warning
 * dialog is shown. The isChecked argument is not read, so the flag toggles from its stored value
 * in Main.
 */
package app.parking

import android.app.AlertDialog
import android.widget.CompoundButton
import com.galbefen.Main
import com.galbefen.R
import app.util2.DialogClickListener2
import app.util2.UiHelper

class ParkingCheckedChangeListener(val owner : NearbyTypeDialog, val option : Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        when (option) {
            0 -> {
                // The non-cycling group is car, van, bus and disabled; for example, with only van
                // on, the space flag flips from false to true and is persisted.
                if (Main.nonCycleNearbyOnStreetParkingCarEnable || Main.nonCycleNearbyOnStreetParkingVanEnable || Main.nonCycleNearbyOnStreetParkingBusEnable || Main.nonCycleNearbyOnStreetParkingDisableEnable) {
                    Main.nonCycleNearbyOnStreetParkingSpaceEnable = !Main.nonCycleNearbyOnStreetParkingSpaceEnable
                    UiHelper.setSharedPreferencesBoolean(owner.activity, "nonCycleNearbyOnStreetParkingSpaceEnable", Main.nonCycleNearbyOnStreetParkingSpaceEnable)
                } else {
                    if (!Main.nonCycleNearbyOnStreetParkingCarEnable && !Main.nonCycleNearbyOnStreetParkingVanEnable && !Main.nonCycleNearbyOnStreetParkingBusEnable && !Main.nonCycleNearbyOnStreetParkingDisableEnable) {
                        Main.nonCycleNearbyOnStreetParkingSpaceEnable = false
                        UiHelper.setSharedPreferencesBoolean(owner.activity, "nonCycleNearbyOnStreetParkingSpaceEnable", Main.nonCycleNearbyOnStreetParkingSpaceEnable)
                        // Unchecking keeps the switch in line with the flag just forced to false.
                        owner.nonMeteredSpacesSwitch.isChecked = false
                        val activity = owner.activity
                        // Showing a dialog on a finishing or destroyed activity fails, so the
                        // warning is skipped then; getButton may return null, hence the ?. call on
                        // the result.
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            val button = AlertDialog.Builder(activity).setMessage(activity.getString(R.string.osp_vacancy_only_warn)).setPositiveButton(R.string.general_confirm, DialogClickListener2(1)).show().getButton(AlertDialog.BUTTON_POSITIVE)
                            button?.setTextColor(UiHelper.getThemeColor(activity, "COLOR_TD_BTN_BRAND_SEC"))
                        }
                    }
                }
            }
            else -> {
                // The cycling group has only car, van and bus; disabled parking is not part of it.
                if (Main.cycleNearbyOnStreetParkingCarEnable || Main.cycleNearbyOnStreetParkingVanEnable || Main.cycleNearbyOnStreetParkingBusEnable) {
                    Main.cycleNearbyOnStreetParkingSpaceEnable = !Main.cycleNearbyOnStreetParkingSpaceEnable
                    UiHelper.setSharedPreferencesBoolean(owner.activity, "cycleNearbyOnStreetParkingSpaceEnable", Main.cycleNearbyOnStreetParkingSpaceEnable)
                } else {
                    if (!Main.cycleNearbyOnStreetParkingCarEnable && !Main.cycleNearbyOnStreetParkingVanEnable && !Main.cycleNearbyOnStreetParkingBusEnable) {
                        Main.cycleNearbyOnStreetParkingSpaceEnable = false
                        UiHelper.setSharedPreferencesBoolean(owner.activity, "cycleNearbyOnStreetParkingSpaceEnable", Main.cycleNearbyOnStreetParkingSpaceEnable)
                        // The cycling branch unchecks meteredSpacesSwitch, where the non-cycling
                        // branch unchecks nonMeteredSpacesSwitch.
                        owner.meteredSpacesSwitch.isChecked = false
                        val activity = owner.activity
                        // Same lifecycle guard and dialog as the non-cycling branch.
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            val button = AlertDialog.Builder(activity).setMessage(activity.getString(R.string.osp_vacancy_only_warn)).setPositiveButton(R.string.general_confirm, DialogClickListener2(1)).show().getButton(AlertDialog.BUTTON_POSITIVE)
                            button?.setTextColor(UiHelper.getThemeColor(activity, "COLOR_TD_BTN_BRAND_SEC"))
                        }
                    }
                }
            }
        }
    }
}
