/*
 * Runs one UI or housekeeping action on the given MainActivity, chosen by the integer kind, with
 * argument as its single input. Kind 0 loads the car park web view and pushes it as a page. Kinds
 * 1 to 3 show the search panel with argument as its source view. Any other kind removes cached
 * files whose name-embedded time is at least ten minutes before the time in argument. Being a
 * Runnable, it can be posted to a handler or executor and runs once per run call.
 */
package app.util2

import app.ui.SpecialEffectsUtils
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.view.webview.CarParkWebController
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.time.temporal.ChronoUnit

class ActivityTask (
    private val activity: MainActivity,
    private val argument: String,
    private val kind: Int

) : Runnable {
    override fun run() {
        // The branches share no state; what argument means depends on kind: a car park value for
        // 0, a source view name for 1 to 3, and a 12-digit uuuuMMddHHmm time otherwise.
        when(kind) {
            0 -> {
                // The controller is created only when the activity has none, so later kind-0 runs
                // reuse the existing web view instead of replacing it.
                if (!activity.hasCarParkWebController()) {
                    activity.carParkWebController = CarParkWebController(activity)
                }
                activity.obtainCarParkWebController().loadCarPark("XBIWebView", true, argument)
                // This pushes the same controller's base web view that was just loaded, under the
                // page name "CarparkWebView".
                activity.pushPageView(activity.obtainCarParkWebController().getBaseWebView(), "CarparkWebView", "", true)
            }
            1 -> {
                // A latitude or longitude of exactly 0.0 is treated as no selected location, and
                // the tab is then left as it is.
                if (activity.selectedLatitude != 0.0 && activity.selectedLongitude != 0.0) {
                    activity.searchPanel().selectTab(0)
                }
                // The order is show, then set sourceView, then updateState with the panel's own
                // current state, so the panel redraws for the new source without changing state.
                MainActivity.showPanelView(activity, activity.searchPanel().getPanelView())
                activity.searchPanel().sourceView = argument
                activity.searchPanel().updateState(activity.searchPanel().currentState)
            }
            2 -> {
                // Unlike kind 1, this checks the current location rather than the selected one.
                if (activity.currentLatitude != 0.0 && activity.currentLongitude != 0.0) {
                    activity.searchPanel().selectTab(0)
                }
                MainActivity.showPanelView(activity, activity.searchPanel().getPanelView())
                activity.searchPanel().sourceView = argument
                activity.searchPanel().updateState(activity.searchPanel().currentState)
            }
            3 -> {
                // Kind 3 always switches to tab 0, whatever the coordinates.
                activity.searchPanel().selectTab(0)
                MainActivity.showPanelView(activity, activity.searchPanel().getPanelView())
                activity.searchPanel().sourceView = argument
                activity.searchPanel().updateState(activity.searchPanel().currentState)
            }
            else -> {
                val fileNames = arrayOf(Main.firstCachePrefix, Main.secondCachePrefix, Main.thirdCachePrefix)
                for (i in fileNames.indices) {
                    // listFiles returns null when the directory cannot be read, and the safe call
                    // then skips this prefix. The filter gets the whole prefix array plus index i.
                    activity.cacheDir.listFiles(CacheFileFilter2(fileNames, i))?.forEach { file ->
                        UiHelper.logDebug("Matched file: " + file.name)
                        val parts = file.name.split("_")
                        val formatter =
                            DateTimeFormatter.ofPattern("uuuuMMddHHmm").withResolverStyle(
                                ResolverStyle.STRICT
                            )
                        // The time is the third underscore-separated part of the name, so names
                        // with fewer than three parts are never deleted.
                        if (parts.size > 2) {
                            // Skip files whose date part does not parse as a date or date-time
                            val dateStr = parts[2]
                            val dateOnlyFormatter =
                                DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT)
                            val dateTimeFormatter =
                                DateTimeFormatter.ofPattern("uuuuMMddHHmm").withResolverStyle(ResolverStyle.STRICT)
                            try {
                                // Only 8-digit dates or 12-digit date-times pass. STRICT resolving
                                // with the uuuu year rejects impossible values such as month 13,
                                // and any failure skips the file.
                                when (dateStr.length) {
                                    8 -> LocalDate.parse(dateStr, dateOnlyFormatter)
                                    12 -> LocalDateTime.parse(dateStr, dateTimeFormatter)
                                    else -> return@forEach
                                }
                            } catch (e: Exception) {
                                return@forEach
                            }
                            var date1: LocalDateTime
                            if (parts[2].length == 8) {
                                // An 8-digit date gets "0000" appended and is read as midnight.
                                // Against an argument 15 minutes past that midnight, diff is 15
                                // and the file is deleted.
                                date1 = parts[2].let { it + "0000" }.let { LocalDateTime.parse(it, formatter) }
                            } else {
                                date1 = parts[2].let { LocalDateTime.parse(it, formatter) }
                            }
                            // argument is parsed with the 12-digit pattern only, so an 8-digit
                            // argument is not accepted here.
                            val date2 = argument.let { LocalDateTime.parse(it, formatter) }
                            // The difference runs from the file time to the argument time, so
                            // files stamped later than argument give a negative diff and are kept.
                            val diff = ChronoUnit.MINUTES.between(date1, date2)
                            UiHelper.logDebug(file.name + "date1" + date2.toString() + "||date2" + date1.toString() + "||diff:" + diff)
                            // Files are deleted from ten minutes old upward, and a failed delete
                            // is only logged.
                            if (diff >= 10) {
                                val deleted = file.delete()
                                if (deleted) {
                                    SpecialEffectsUtils.logConcat("Deleted file: ", file.name)
                                } else {
                                    SpecialEffectsUtils.logConcat("Failed to delete file: ", file.name)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
