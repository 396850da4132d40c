package app.ui3

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.text.format.DateFormat
import android.widget.DatePicker
import app.util2.UiHelper

/**
 * Stores the picked date on a [DateTimeSelector] and then opens a
 * [TimePickerDialog] that reports to [timeListener].
 */
class DateSetListener(
    private val owner: DateTimeSelector,
    private val timeListener: TimeSetListener
) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        UiHelper.logDebug("DATE PICKER>>> $view||$year||$month||$dayOfMonth")
        owner.year = year.toString().padStart(2)            // YYYY
        // DatePicker months are zero-based, so January (0) is stored as "01".
        owner.month = (month + 1).toString().padStart(2, '0')    // MM
        owner.day = dayOfMonth.toString().padStart(2, '0')       // DD
        val activity = owner.activity
        // The time picker always opens at 00:00. Whether it uses the 24-hour format follows the
        // device setting.
        TimePickerDialog(
            activity,
            timeListener,
            0,
            0,
            DateFormat.is24HourFormat(activity)
        ).show()
    }
}
