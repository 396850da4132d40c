/*
 * Drives a bottom sheet for choosing a weekday and a time, and keeps the choices as strings on the
 * activity. The time is kept in nearbyOnStreetParkingBusEnable as "HH:mm", and the weekday in
 * nearbyOnStreetParkingVanEnable as an index string. show() must run before any other method,
 * because it inflates the sheet and binds every lateinit view that the update and style methods
 * touch. Clicks on the close, weekday and time views go to DateTimePickerClickListener with kinds
 * 0, 1 and 2. onTimePicked and onDateTimePicked read activity.pickedDateTime, so that field must
 * be filled before either is called.
 */
package app.ui3

import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.util2.UiHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateTimeSelector(val activity: MainActivity) {

    lateinit var dateTimeDialog: BottomSheetDialog
    /**
     * Captured once when the selector is built, so "now" means construction time, and every later
     * show() on the same instance reuses that moment.
     */
    val currentDate: Date = Date()
    /**
     * Formats 24-hour times, e.g. 2:05 pm becomes "14:05".
     */
    val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.UK)

    /**
     * Only 0 and 1 get a text style in styleSetTimeViews; any other value leaves the three labels
     * without text styling.
     */
    var mode = 0
    var pickerState = 0
    var pickerStep = 0
    var pickerIndex = 0
    var year = ""
    var month = ""
    var day = ""
    var hour = ""

    lateinit var setTimeDialog: LinearLayout
    lateinit var setTimeTitle: TextView
    lateinit var setTimeSubtitle: TextView
    lateinit var setTimeFooter: TextView
    lateinit var setTimeDateRow: LinearLayout
    lateinit var setTimeActionDateLabel: TextView
    lateinit var setTimeActionWeekLabel: TextView
    lateinit var setTimeActionTimeLabel: TextView
    lateinit var setTimeRadioGroup: RadioGroup
    lateinit var setTimeHeaderView: LinearLayout
    lateinit var setTimeActionView: LinearLayout




    /**
     * Applies the current theme and mode to UiHelper once per instance, ahead of the color lookups
     * that styleSetTimeViews makes through UiHelper.
     */
    init {
    UiHelper.themeColors(Main.currentTheme, Main.currentMode)
    }




        /**
         * Index 0 is the public-holidays label and 1 to 6 are Monday to Saturday, matching
         * Calendar.DAY_OF_WEEK minus 1. Because it is built at construction, the activity's
         * strings must already be available.
         */
        val weekDayNames = arrayOf(
            activity.getString(R.string.route_search_ride_option_public_holidays),
            activity.getString(R.string.route_search_ride_option_monday),
            activity.getString(R.string.route_search_ride_option_tuesday),
            activity.getString(R.string.route_search_ride_option_wednesday),
            activity.getString(R.string.route_search_ride_option_thursday),
            activity.getString(R.string.route_search_ride_option_friday),
            activity.getString(R.string.route_search_ride_option_saturday)
        )
    /**
     * Needs the views bound by show(). The two modes differ only in the text style argument passed
     * for each label, 3 for mode 0 and 6 for mode 1.
     */
    fun styleSetTimeViews() {
        val activity = activity
        setTimeDialog.setBackgroundColor(UiHelper.getColorResource(activity, 55))
        UiHelper.applyBackgroundStyleOrDefault(setTimeHeaderView, 3, 0, 0, activity)
        setTimeActionView.setBackgroundColor(UiHelper.getColorResource(activity, 3))
        when (mode) {
            0 -> {
                UiHelper.applyBackgroundStyleOrDefault(setTimeActionDateLabel, 3, 2, 2, activity)
                UiHelper.applyTextStyleDefaults(setTimeActionDateLabel, R.dimen.font_size_large, 3, activity)
                UiHelper.applyBackgroundStyleOrDefault(setTimeActionTimeLabel, 3, 2, 2, activity)
                UiHelper.applyTextStyleDefaults(setTimeActionTimeLabel, R.dimen.font_size_large, 3, activity)
                UiHelper.applyBackgroundStyleOrDefault(setTimeActionWeekLabel, 3, 2, 2, activity)
                UiHelper.applyTextStyleDefaults(setTimeActionWeekLabel, R.dimen.font_size_large, 3, activity)
            }
            1 -> {
                UiHelper.applyBackgroundStyleOrDefault(setTimeActionDateLabel, 3, 2, 2, activity)
                UiHelper.applyTextStyleDefaults(setTimeActionDateLabel, R.dimen.font_size_large, 6, activity)
                UiHelper.applyBackgroundStyleOrDefault(setTimeActionTimeLabel, 3, 2, 2, activity)
                UiHelper.applyTextStyleDefaults(setTimeActionTimeLabel, R.dimen.font_size_large, 6, activity)
                UiHelper.applyBackgroundStyleOrDefault(setTimeActionWeekLabel, 3, 2, 2, activity)
                UiHelper.applyTextStyleDefaults(setTimeActionWeekLabel, R.dimen.font_size_large, 6, activity)
            }
        }
    }

    /**
     * An empty string means no time has been chosen, and the formatted construction time is shown
     * instead. Unlike updateTimeLabel, this method does not write that default back to the
     * activity.
     */
    fun updateDateLabel() {
        if (activity.nearbyOnStreetParkingBusEnable == "") {
            setTimeActionDateLabel.setText(timeFormat.format(currentDate))
        } else {
            setTimeActionDateLabel.setText(activity.nearbyOnStreetParkingBusEnable)
        }
    }

    /**
     * On the first call with an empty field, it seeds the field, e.g. a selector created at 09:30
     * shows "09:30" and stores "09:30". Later calls then take the else branch.
     */
    fun updateTimeLabel() {
        if (activity.nearbyOnStreetParkingBusEnable == "") {
            setTimeActionTimeLabel.setText(timeFormat.format(currentDate))
            activity.nearbyOnStreetParkingBusEnable = timeFormat.format(currentDate)
        } else {
            setTimeActionTimeLabel.setText(activity.nearbyOnStreetParkingBusEnable)
        }
    }

    /**
     * With nothing stored, it uses today: on a Wednesday, DAY_OF_WEEK is 4, so index 3 picks the
     * Wednesday label and "3" is stored. A Sunday gives index 0, the public-holidays label.
     */
    fun updateWeekLabel() {
        if (activity.nearbyOnStreetParkingVanEnable == "") {
            val calendar = Calendar.getInstance()
            setTimeActionWeekLabel.setText(weekDayNames[calendar[Calendar.DAY_OF_WEEK] - 1])
            activity.nearbyOnStreetParkingVanEnable = (calendar[Calendar.DAY_OF_WEEK] - 1).toString()
        } else {
            // The stored string is parsed with toInt. A non-numeric value throws
            // NumberFormatException, and a value outside 0 to 6 throws an index exception.
            setTimeActionWeekLabel.setText(weekDayNames[activity.nearbyOnStreetParkingVanEnable.toInt()])
        }
    }

    companion object

    // region the sheet shown by the departure time sheet's day and time row
    /**
     * Shows the sheet with the chosen weekday and time (today's and now's at first, which it keeps):
     * the weekday opens the list of days, the time the time picker; [onClosed] runs when it closes.
     */
    fun show(onClosed: () -> Unit) {
        // Each call creates a fresh sheet and rebinds every view below, so listeners and labels
        // always refer to the latest sheet.
        dateTimeDialog = BottomSheetDialog(activity, R.style.CustomBottomSheetDialogTheme)
        dateTimeDialog.setContentView(R.layout.set_time_dialog)
        setTimeDialog = dateTimeDialog.findViewById(R.id.set_time_dialog)!!
        setTimeTitle = dateTimeDialog.findViewById(R.id.set_time_title)!!
        setTimeSubtitle = dateTimeDialog.findViewById(R.id.set_time_subtitle)!!
        setTimeFooter = dateTimeDialog.findViewById(R.id.set_time_footer)!!
        setTimeDateRow = dateTimeDialog.findViewById(R.id.set_time_date_row)!!
        setTimeActionDateLabel = dateTimeDialog.findViewById(R.id.set_time_date_label)!!
        setTimeActionWeekLabel = dateTimeDialog.findViewById(R.id.set_time_week_label)!!
        setTimeActionTimeLabel = dateTimeDialog.findViewById(R.id.set_time_time_label)!!
        setTimeRadioGroup = dateTimeDialog.findViewById(R.id.set_time_radio_group)!!
        setTimeHeaderView = dateTimeDialog.findViewById(R.id.set_time_header)!!
        setTimeActionView = dateTimeDialog.findViewById(R.id.set_time_action)!!
        dateTimeDialog.findViewById<android.view.View>(R.id.set_time_close)!!.setOnClickListener(DateTimePickerClickListener(this, 0))
        setTimeActionWeekLabel.setOnClickListener(DateTimePickerClickListener(this, 1))
        setTimeActionTimeLabel.setOnClickListener(DateTimePickerClickListener(this, 2))
        // onClosed runs on every dismissal, whatever caused it.
        dateTimeDialog.setOnDismissListener { onClosed() }
        // Styling runs before the labels are filled; the week and time updates also seed the
        // activity fields when they are empty. The date label is not set here.
        styleSetTimeViews()
        updateWeekLabel()
        updateTimeLabel()
        dateTimeDialog.show()
    }
    // endregion

    /** The bottom sheet this selector shows (DateTimePickerClickListener's mode 0 closes it). */
    val dialog: BottomSheetDialog get() = dateTimeDialog

    /** A time picked alone ("H:M" in activity.pickedDateTime): kept as the chosen time and shown. */
    fun onTimePicked() {
        // If pickedDateTime is empty, updateTimeLabel treats it as unset and reseeds the field
        // with the construction time.
        activity.nearbyOnStreetParkingBusEnable = activity.pickedDateTime
        updateTimeLabel()
    }

    /** A date and time picked ("Y-M-D H:M" in activity.pickedDateTime): shown on the date label. */
    fun onDateTimePicked() {
        // Nothing is stored on the activity, so a later updateDateLabel call replaces this text.
        setTimeActionDateLabel.setText(activity.pickedDateTime)
    }
}
