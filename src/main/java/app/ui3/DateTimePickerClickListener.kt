/*
 * Click handler for a date and time selector that opens a different picker for each mode. Mode 0
 * closes the selector; mode 1 lists day types in an AlertDialog whose choice goes to
 * DialogClickListener mode 4; mode 2 opens a time picker; any other mode seeds the owner with
 * today's date and opens a date picker. Results come back to the owner through TimeSetListener and
 * DateSetListener.
 */
package app.ui3

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.text.format.DateFormat
import android.view.View
import app.util2.DialogClickListener
import com.galbefen.R
import java.util.Calendar

class DateTimePickerClickListener(
    private val owner: DateTimeSelector,
    private val mode: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                owner.dialog.dismiss()
            }
            1 -> {
                val activity = owner.activity
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(activity.getString(R.string.xbi_pt_popup_title))
                // The order here fixes each option's index, from 0 for public holidays to 6 for
                // Saturday, and that index is what the list dialog passes to DialogClickListener.
                val dayOptions = arrayOf(
                    activity.getString(R.string.route_search_ride_option_public_holidays),
                    activity.getString(R.string.route_search_ride_option_monday),
                    activity.getString(R.string.route_search_ride_option_tuesday),
                    activity.getString(R.string.route_search_ride_option_wednesday),
                    activity.getString(R.string.route_search_ride_option_thursday),
                    activity.getString(R.string.route_search_ride_option_friday),
                    activity.getString(R.string.route_search_ride_option_saturday)
                )
                builder.setItems(dayOptions, DialogClickListener(4, owner))
                val alert = builder.create()
                alert.show()
            }
            2 -> {
                val timeSetListener = TimeSetListener(owner, 0)
                val activity = owner.activity
                val is24HourView = DateFormat.is24HourFormat(activity)
                // The picker always opens at 00:00 and uses 24-hour mode when the device setting
                // asks for it.
                val timePickerDialog = TimePickerDialog(
                    activity,
                    timeSetListener,
                    0,
                    0,
                    is24HourView
                )
                timePickerDialog.show()
            }
            else -> {
                // Today's day, month and year are stored on the owner before the picker opens.
                // Calendar.MONTH is zero-based, so January is 0, which matches what
                // DatePickerDialog expects.
                val calendar = Calendar.getInstance()
                owner.pickerState = calendar.get(Calendar.DAY_OF_MONTH)
                owner.pickerStep = calendar.get(Calendar.MONTH)
                owner.pickerIndex = calendar.get(Calendar.YEAR)
                val timeSetListener = TimeSetListener(owner, 1)
                // The date listener is given the mode 1 time listener, while mode 2 above uses
                // mode 0.
                val dateSetListener = DateSetListener(owner, timeSetListener)
                val pickerYear = owner.pickerIndex
                val pickerMonth = owner.pickerStep
                val pickerDay = owner.pickerState
                val activity = owner.activity
                val datePickerDialog = DatePickerDialog(
                    activity,
                    dateSetListener,
                    pickerYear,
                    pickerMonth,
                    pickerDay
                )
                datePickerDialog.show()
            }
        }
    }
}
