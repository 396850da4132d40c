/*
 * Click callback for quick-search result rows, where the fixed mode decides how the clicked item
 * is cast and handled. Modes 0 to 2 hand the item to QuickSearchDialogs, and modes 1 and 2 also
 * record an analytics action with the URL-encoded location label. Every other mode treats the item
 * as a rail station and opens a LongPressDialog carrying a JSON object with its coordinates, name,
 * company, stop and line codes. The static Main.quickSearchPopupShown flag gates that dialog: one
 * click sets it and opens the menu, and the next click only clears it.
 */
package app.ui3

import android.os.Handler
import android.os.Looper
import app.model2.RouteStop
import app.model2.StationStop
import app.model2.StopEta
import app.quicksearch.ClickLockRelease
import app.quicksearch.QuickSearchDialogs
import app.util2.UiHelper
import com.galbefen.Main
import java.net.URLEncoder
import org.json.JSONObject

/**
 * The mode is fixed per instance. Lambda(1) declares a one-argument function, matching invoke.
 */
class SearchItemClickHandler(private val host: QuickSearchDialogs, private val searchKeyword: String, private val mode: Int) : kotlin.jvm.internal.Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(data: Any?) {
        when (this.mode) {
            // Each branch casts the item without checking it, so an item of the wrong type throws
            // ClassCastException.
            0 -> QuickSearchDialogs.handleQuickSearchClick(this.host, data as RouteStop, this.searchKeyword)
            1 -> {
                val item = data as StopEta
                QuickSearchDialogs.handleSearchItemClick(this.host, item)
                // The label goes through toString and is then URL-encoded as UTF-8 before it is
                // put into the query-style action string.
                val encodedLabel = URLEncoder.encode(item.label.toString(), "utf-8")
                UiHelper.recordAction("QUICK_SEARCH_POPUP_LOC&input=${URLEncoder.encode(this.searchKeyword, "utf-8")}&loc=$encodedLabel")
                UiHelper.logDebug("recordAction [searchDataItemClicked-oldKeyWord] input: ${this.searchKeyword} loc: ${item.label} | $encodedLabel")
            }
            2 -> {
                val item2 = data as StopEta
                QuickSearchDialogs.handleSearchItemClick(this.host, item2)
                val encodedLabel2 = URLEncoder.encode(item2.label.toString(), "utf-8")
                UiHelper.recordAction("QUICK_SEARCH_POPUP_KEYWORD&input=${this.searchKeyword}&loc=$encodedLabel2")
                UiHelper.logDebug("recordAction [searchDataItemClicked-keyword] input: ${this.searchKeyword} loc: ${item2.label} | $encodedLabel2")
            }
            else -> {
                val item3 = data as StationStop
                // A click arriving while the popup flag is set only clears the flag
                if (Main.quickSearchPopupShown) {
                    Main.quickSearchPopupShown = false
                } else {
                    val mainActivity = this.host.activity
                    // For this source view the menu offers four actions and no SET_ORIGIN or ETA.
                    // The payload has no TYPE field, and this branch does not store history or
                    // schedule the lock release.
                    if (this.host.mFromView == "xbi2ContentView") {
                        Main.quickSearchPopupShown = true
                        val dialog = LongPressDialog(mainActivity)
                        val stopInfo = JSONObject()
                        stopInfo.put("LAT", item3.latitude)
                        stopInfo.put("LON", item3.longitude)
                        stopInfo.put("LOC_NAME", item3.station)
                        val lineCode = item3.lineCode
                        // An empty line code marks a light rail stop and any other value marks
                        // MTR. For example, "" becomes "LRT" and "TWL" becomes "MTR".
                        stopInfo.put("COMPANY_CODE", if (lineCode == "") "LRT" else "MTR")
                        stopInfo.put("STOP_ID", item3.stopId)
                        stopInfo.put("LINE_CODE", lineCode)
                        dialog.showDialog(this.host.mFromView, arrayListOf("ROUTE_SEARCH", "BOOKMARK", "MAP_LOC", "STREET_VIEW"), stopInfo)
                    } else {
                        Main.quickSearchPopupShown = true
                        val dialog2 = LongPressDialog(mainActivity)
                        val stopInfo2 = JSONObject()
                        stopInfo2.put("LAT", item3.latitude)
                        stopInfo2.put("LON", item3.longitude)
                        val mtrName = item3.station
                        stopInfo2.put("LOC_NAME", mtrName)
                        val lineCode = item3.lineCode
                        val mtrType = if (lineCode == "") "LRT" else "MTR"
                        stopInfo2.put("COMPANY_CODE", mtrType)
                        val mtrStopId = item3.stopId
                        stopInfo2.put("STOP_ID", mtrStopId)
                        stopInfo2.put("LINE_CODE", lineCode)
                        stopInfo2.put("TYPE", "QUICK_SEARCH")
                        // MAP_LOC is offered only for MTR stops that the activity has a stop
                        // record for. Light rail stops always get the five-item menu.
                        val menuItems = if (mtrType == "MTR" && mainActivity.hasStopRecord("MTR_STOP", mtrStopId)) {
                            arrayListOf("SET_ORIGIN", "ROUTE_SEARCH", "BOOKMARK", "STREET_VIEW", "MAP_LOC", "ETA")
                        } else {
                            arrayListOf("SET_ORIGIN", "ROUTE_SEARCH", "BOOKMARK", "STREET_VIEW", "ETA")
                        }
                        dialog2.showDialog(this.host.mFromView, menuItems, stopInfo2)
                        // ClickLockRelease(2) is posted to run on the main thread one second after
                        // the menu opens.
                        Handler(Looper.getMainLooper()).postDelayed(ClickLockRelease(2), 1000L)
                        // Both singletons must already be initialised, because !! throws
                        // NullPointerException otherwise.
                        val historyStore = Main.dataHelper!!
                        val openSavedDatabase = Main.etDatabase!!
                        // The stored history uses the search panel's current keyword, not the
                        // keyword captured by this handler.
                        historyStore.insertKeywordHistory(0, mainActivity.searchPanel.currentKeyword, openSavedDatabase)
                        val encStation = URLEncoder.encode(mtrName, "utf-8")
                        val builder = StringBuilder()
                        builder.append("QUICK_SEARCH_POPUP_RAIL&input=")
                        builder.append(this.searchKeyword)
                        builder.append("&loc=")
                        builder.append(encStation)
                        builder.append("&type=")
                        builder.append(mtrType)
                        UiHelper.recordAction(builder.toString())
                        UiHelper.logDebug("recordAction [mtrLrtSearchDataItemClicked] input: " + this.searchKeyword + " | loc: " + mtrName + "-" + encStation + " | rtpye = " + mtrType)
                    }
                    // This debug line runs for both source views, but not for a click that only
                    // clears the popup flag.
                    UiHelper.logDebug("recordAction [mtrLrtSearchDataItemClicked] fromView: " + this.host.mFromView)
                }
            }
        }
    }
}
