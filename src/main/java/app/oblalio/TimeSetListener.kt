/*
 * Handles a picked time for a silent-period row. It writes the time as HH:mm into the given
 * TextView and stores it as the START or END value of entry selectedIndex in the My News view's
 * silentPeriods. It then asks that view to refresh the entry with mode 'N'.
 */
package app.oblalio

import android.app.TimePickerDialog
import android.widget.TextView
import android.widget.TimePicker
import app.bottommenu.ZoomPanelController
import app.util2.Helpers
import com.galbefen.MainActivity

class TimeSetListener(
    private val view: TextView,
    private val part: Char,
    private val activity: MainActivity,
    private val selectedIndex: Int
) : TimePickerDialog.OnTimeSetListener {
    constructor(view: TextView, part: Char, owner: ZoomPanelController) : this(view, part, owner.activity, owner.selectedIndex)

    override fun onTimeSet(
        picker: TimePicker?,
        hourOfDay: Int,
        minute: Int
    ) {
        var hourText = hourOfDay.toString()
        var minuteText = minute.toString()
        // Single digits get a leading zero, so hour 9 and minute 5 become 09:05.
        if (hourText.length == 1) {
            hourText = "0$hourText"
        }
        if (minuteText.length == 1) {
            minuteText = "0$minuteText"
        }
        Helpers.setTextConcat(
            hourText,
            ":",
            minuteText,
            view
        )
        // Each part replaces element 0 of its list, which must already exist. Any part other than
        // 'S' or 'E' stores nothing but still triggers the refresh below.
        when (part) {
            'S' -> (activity.getOblaLioMyNewsView()
                .silentPeriods[selectedIndex] as LinkedHashMap<String, ArrayList<String>>)["START"]!![0] =
                "$hourText:$minuteText"
            'E' -> (activity.getOblaLioMyNewsView()
                .silentPeriods[selectedIndex] as LinkedHashMap<String, ArrayList<String>>)["END"]!![0] =
                "$hourText:$minuteText"
        }
        activity.getOblaLioMyNewsView()
            .updateSilentPeriod('N', selectedIndex)
    }
}
