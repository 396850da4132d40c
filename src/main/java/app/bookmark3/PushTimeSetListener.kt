package app.bookmark3

import android.app.TimePickerDialog
import android.widget.TextView
import android.widget.TimePicker

internal class PushTimeSetListener(
    private val view: TextView,
    private val owner: RouteStopPushSettingView
) : TimePickerDialog.OnTimeSetListener {

    override fun onTimeSet(timePicker: TimePicker, hour: Int, minute: Int) {
        val hourStr = hour.toString()
        val minuteStr = minute.toString()

        // Pads single digits, so hour 9 and minute 5 show as 09:05, not 9:5.
        val hourString = if (hourStr.length == 1) "0$hourStr" else hourStr
        val minuteString = if (minuteStr.length == 1) "0$minuteStr" else minuteStr

        view.text = "$hourString:$minuteString"
        // The picked time is taken into the slot's time before the refresh renders the slots again.
        owner.updateButtonState()
        // Refreshes only after the new time text is set.
        owner.refresh()
    }
}
