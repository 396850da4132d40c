/*
 * Handles radio group selections for three settings chosen by caseId: car park type, restriction
 * type, and the date-time mode of a DateTimeSelector. The first two turn the checked view id into
 * a code through lookups on DrivingMapLayer, save it in preferences and copy it to Main. The third
 * finds the checked RadioButton and switches the selector between its two modes by the button's
 * tag.
 */
package app.maplayer2

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import app.ui3.DateTimeSelector
import app.util2.UiHelper
import com.galbefen.Main

/**
 * owner is typed Any. Cases 0 and 1 cast it to DrivingMapLayer and every other caseId casts it to
 * DateTimeSelector, so a mismatched owner throws ClassCastException.
 */
class ParkingRadioListener(caseId: Int, owner: Any) : RadioGroup.OnCheckedChangeListener {
    val caseId: Int
    val owner: Any

    init {
        this.caseId = caseId
        this.owner = owner
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (caseId) {
            0 -> {
                // car park type
                val activity = owner as DrivingMapLayer
                // checkedId is used directly as the index or key into carParkOptionCodes, so the
                // radio buttons' ids must match its entries.
                UiHelper.logDebug("testtt warwarwaraw $checkedId || ${DrivingMapLayer.carParkOptionCodes[checkedId]}")
                // Saves the raw checked id as a string, in addition to the code saved below.
                UiHelper.setSharedPreferencesString(
                    activity.activity,
                    "Map Layer Driving Car Park",
                    checkedId.toString() + ""
                )
                val selectedCarParkType = DrivingMapLayer.carParkOptionCodes[checkedId].toString() + ""
                UiHelper.setSharedPreferencesString(
                    activity.activity,
                    "selectedCarParkType",
                    selectedCarParkType
                )
                Main.selectedCarParkType = DrivingMapLayer.carParkOptionCodes[checkedId].toString() + ""
            }

            1 -> {
                // nsr
                val activity = owner as DrivingMapLayer
                // Same id-to-code lookup as case 0, using restrictionCodes.
                val selectedNsrType = DrivingMapLayer.restrictionCodes[checkedId].toString() + ""
                UiHelper.setSharedPreferencesString(
                    activity.activity,
                    "selectedNSRType",
                    selectedNsrType
                )
                Main.selectedNSRType = DrivingMapLayer.restrictionCodes[checkedId].toString() + ""

                // Code TZ shows footerLayout and hides bottomLayout, and V does the reverse. Any
                // other code leaves both layouts as they were.
                val showClicks = Main.selectedNSRType == "TZ"
                if (showClicks) {
                    activity.binding.footerLayout.visibility = View.VISIBLE
                    activity.binding.bottomLayout.visibility = View.GONE
                } else {
                    if (Main.selectedNSRType == "V") {
                        activity.binding.footerLayout.visibility = View.GONE
                        activity.binding.bottomLayout.visibility = View.VISIBLE
                    }
                }
            }

            else -> {
                // date time
                val activity2 = owner as DateTimeSelector
                // The !! assertion throws NullPointerException if dateTimeDialog has no view with
                // checkedId.
                val radioSelected = activity2.dateTimeDialog.findViewById<RadioButton>(checkedId)!!
                UiHelper.logDebug("RADIO SELECTED>>> " + checkedId + "||" + radioSelected.tag)
                // Tags are compared as strings. Tag "0" selects mode 0, which clears
                // pickedDateTime and nearbyOnStreetParkingBusEnable on the activity and refreshes
                // the date label; tag "1" selects mode 1; any other tag changes no mode.
                if (radioSelected.tag == "0") {
                    // set-time labels are not clickable in this mode
                    activity2.mode = 0
                    activity2.setTimeActionDateLabel.isClickable = false
                    activity2.setTimeActionTimeLabel.isClickable = false
                    activity2.setTimeActionWeekLabel.isClickable = false
                    activity2.activity.pickedDateTime = ""
                    activity2.activity.nearbyOnStreetParkingBusEnable = ""
                    activity2.updateDateLabel()
                } else if (radioSelected.tag == "1") {
                    // set-time labels are clickable in this mode
                    activity2.mode = 1
                    activity2.setTimeActionDateLabel.isClickable = true
                    activity2.setTimeActionTimeLabel.isClickable = true
                    activity2.setTimeActionWeekLabel.isClickable = true
                    // Mode 1 refreshes the time and week labels instead of the date label.
                    activity2.updateTimeLabel()
                    activity2.updateWeekLabel()
                }
                // Runs for every tag, so the styling matches whichever mode is now set.
                activity2.styleSetTimeViews()
            }
        }
    }
}
