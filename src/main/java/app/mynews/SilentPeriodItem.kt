package app.mynews

import android.app.TimePickerDialog
import android.widget.TextView
import app.oblalio.TimeSetListener
import app.quicksearch.QuickSearchDialogs
import com.galbefen.MainActivity
import java.util.Calendar

/** One silent period row of the my news settings: its views, its index and its days and times. */
class SilentPeriodItem {
    lateinit var refBinding: QuickSearchDialogs
    lateinit var refContext: MainActivity
    var refContextDensity = 0f
    var refCurrentDay = ""
    var refCurrentID = 0
    var refCurrentTime1 = ""
    var refCurrentTime2 = ""
    /** Day key (1..7 Mon..Sun, 0 public holiday) to its name. */
    var refDayNames = LinkedHashMap<Int, String>()

    /** Opens a 24-hour time picker at the current time; the chosen time goes to START ('S') or END. */
    fun showTimePicker(view: TextView, selection: Char) {
        val calendar = Calendar.getInstance()
        val listener = TimeSetListener(view, selection, refContext, refCurrentID)
        TimePickerDialog(refContext, listener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
    }
}
