package app.mynews

import app.quicksearch.QuickSearchDialogs
import com.galbefen.MainActivity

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
}
