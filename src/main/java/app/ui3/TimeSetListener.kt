package app.ui3

import android.app.TimePickerDialog
import android.widget.TimePicker
import app.ui.SpecialEffectsUtils
import app.util2.Helpers
import app.util2.UiHelper

/**
 * Receives the picked time for a [DateTimeSelector]. Mode 0 stores only the
 * time; any other mode combines it with the date picked before.
 */
class TimeSetListener(
    private val owner: DateTimeSelector,
    private val mode: Int
) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        when (mode) {
            0 -> {
                UiHelper.logDebug("TIME PICKER>>> $view||$hourOfDay||$minute")
                // padStart(2, '0') pads with a zero: hour 9 and minute 5 give "09:05".
                owner.hour = hourOfDay.toString().padStart(2, '0')
                val minuteText = minute.toString().padStart(2, '0')
                val time = Helpers.concat(owner.hour, ":", minuteText)
                owner.activity.pickedDateTime = time
                // pickedDateTime is stored before the owner is notified.
                owner.onTimePicked()
            }
            else -> {
                UiHelper.logDebug("TIME PICKER>>> $view||$hourOfDay||$minute")
                owner.hour = hourOfDay.toString().padStart(2, '0')
                val minuteText = minute.toString().padStart(2, '0')
                // "year-month-day hour:minute"
                val dateTime = SpecialEffectsUtils.concatFive(owner.year, "-", owner.month, "-", owner.day)
                    .append(" ").append(owner.hour).append(":").append(minuteText).toString()
                owner.activity.pickedDateTime = dateTime
                owner.onDateTimePicked()
            }
        }
    }
}
