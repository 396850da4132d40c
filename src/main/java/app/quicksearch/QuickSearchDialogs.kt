/*
 * Reuses one set of eleven untyped fields for several unrelated jobs, and the constructor that
 * runs decides what each field holds. With an activity it acts as a quick search detail dialog:
 * showSearchDetail inflates the layout, binds views into the fields, fills a RecyclerView by
 * result type and shows the dialog. Item taps go through the companion's handlers, which read
 * routeId as the source page name and routeSeq as the activity, then change the activity's search
 * state or open a long-press menu. Other paths build an opening hours dialog, bind a route
 * bookmark layout, or pack the fields into a SessionReport, and each expects its own constructor
 * to have run first.
 */
package app.quicksearch

import app.databinding.QuickSearchDetailBinding
import app.report.ReportApp
import app.report.ReportDevice
import app.report.ReportEvents
import app.report.ReportOs
import app.report.ReportUser
import app.report.SessionReport
import app.ui.BindingHolder
import app.ui2.ActionClickListener
import app.ui2.MultiItemAdapter
import app.ui2.MultiTypeAdapter
import app.ui2.TaskRunnable2
import app.ui3.LongPressDialog
import app.ui3.GlobalLayoutListener
import app.ui3.DismissDialogClickListener2
import app.ui3.RouteAddClickListener
import app.ui3.SearchItemClickHandler
import logging.Logger2
import app.util2.Helpers
import app.recycler.RecyclerViewUtils
import app.util2.UiHelper
import util.ViewFinder
import app.model2.RouteStop
import app.model2.StationStop
import app.model2.StopEta
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * The fields are shared storage: each constructor uses them for a different role
 * (route bookmark views, quick search dialog, opening hours dialog, session report, route data).
 */
class QuickSearchDialogs {
    /**
     * Holds the source page name in the dialog roles ("homeView", "xbi2ContentView", the hours
     * type or "oh"), the generator string for buildReport, and the close image in the bookmark
     * role.
     */
    @JvmField var routeId: Any? = null
    /**
     * Holds the MainActivity in both dialog roles, which every activity cast in this class depends
     * on, and holds the identifier string for buildReport.
     */
    @JvmField var routeSeq: Any? = null
    /**
     * Holds the LayoutInflater in the search dialog role, the Dialog itself in the opening hours
     * role, and the startedAt Long for buildReport.
     */
    @JvmField var fromStopSeq: Any? = null
    /**
     * Holds the Dialog in the search dialog role, which dismiss2, showSearchDetail and
     * bindQuickSearchViews cast it to, and the title TextView in the opening hours role.
     */
    @JvmField var toStopSeq: Any? = null
    /**
     * Holds the global layout listener after showSearchDetail, the remark TextView in the opening
     * hours role, and the crashed Boolean for buildReport.
     */
    @JvmField var companyCode: Any? = null
    @JvmField var fromStopId: Any? = null
    @JvmField var toStopId: Any? = null
    @JvmField var fromMtrStopId: Any? = null
    @JvmField var toMtrStopId: Any? = null
    @JvmField var callFrom: Any? = null
    /**
     * Holds a JSONObject after the no-argument constructor, the title FrameLayout in the search
     * role, the button text in the opening hours role, and the generatorType Int for buildReport.
     */
    @JvmField var mtrStopList: Any? = null
    /** The dialog of the quick search detail role (held in toStopSeq). */
    val dialog: Any? get() = toStopSeq

    companion object {
        /**
         * Builds the exception that the binding code throws when a required child is absent,
         * naming the id by its full resource name rather than its number so the message points at
         * the layout entry.
         */
        private fun missingView(view: View, id: Int): NullPointerException {
            val resourceName = view.resources.getResourceName(id)
            return NullPointerException("Missing required view with ID: " + resourceName)
        }

    /**
     * Inflates the bookmark row with no parent, so no layout params from a parent apply. It checks
     * each required child in turn and throws on the first one missing. The root is cast to
     * LinearLayout, so a layout with any other root type fails with ClassCastException.
     */
    @JvmStatic fun bindRouteBookmark(inflater: LayoutInflater): QuickSearchDialogs {
        val view = inflater.inflate(R.layout.route_bookmark_view, null, false)
        val closeImg = ViewFinder.findChildView(view, R.id.route_bookmark_close_img) as ImageView?
            ?: throw missingView(view, R.id.route_bookmark_close_img)
        val closeView = ViewFinder.findChildView(view, R.id.route_bookmark_close_view) as LinearLayout?
            ?: throw missingView(view, R.id.route_bookmark_close_view)
        // The content view is only checked for presence and is not kept, because the view
        // constructor has no slot for it.
        ViewFinder.findChildView(view, R.id.route_bookmark_content_view) as LinearLayout?
            ?: throw missingView(view, R.id.route_bookmark_content_view)
        val destLabel = ViewFinder.findChildView(view, R.id.route_bookmark_dest_label) as TextView?
            ?: throw missingView(view, R.id.route_bookmark_dest_label)
        val img = ViewFinder.findChildView(view, R.id.route_bookmark_img) as ImageView?
            ?: throw missingView(view, R.id.route_bookmark_img)
        val imgView = ViewFinder.findChildView(view, R.id.route_bookmark_img_view) as LinearLayout?
            ?: throw missingView(view, R.id.route_bookmark_img_view)
        val remarkLabel = ViewFinder.findChildView(view, R.id.route_bookmark_remark_label) as TextView?
            ?: throw missingView(view, R.id.route_bookmark_remark_label)
        val routeLabel = ViewFinder.findChildView(view, R.id.route_bookmark_route_label) as TextView?
            ?: throw missingView(view, R.id.route_bookmark_route_label)
        val speakerImg = ViewFinder.findChildView(view, R.id.route_bookmark_speaker_img) as ImageView?
            ?: throw missingView(view, R.id.route_bookmark_speaker_img)
        val speakerView = ViewFinder.findChildView(view, R.id.route_bookmark_speaker_view) as LinearLayout?
            ?: throw missingView(view, R.id.route_bookmark_speaker_view)
        val specialRemarkLabel = ViewFinder.findChildView(view, R.id.route_bookmark_special_remark_label) as TextView?
            ?: throw missingView(view, R.id.route_bookmark_special_remark_label)

        // The argument order decides which field gets which view: closeImg goes to routeId, and so
        // on down to the root in mtrStopList.
        return QuickSearchDialogs(
            closeImg,
            closeView,
            destLabel,
            img,
            imgView,
            remarkLabel,
            routeLabel,
            speakerImg,
            speakerView,
            specialRemarkLabel,
            view as LinearLayout
        ) }
            /**
             * Reads the value as hours times one hundred plus minutes, not as a count of minutes.
             * For example, 930 gives "09:30" and 1745 gives "17:45". Nothing checks the range, so
             * 2460 would come out as "24:60".
             */
            @JvmStatic fun formatTime(minutes: Int): String {

                return String.format("%02d:%02d", minutes / 100, minutes % 100)

            }
            /**
             * Handles a tap on a keyword or old-keyword result (a StopEta). The adapter must have
             * come from the activity constructor, with routeId a String and routeSeq the
             * MainActivity. Otherwise the casts below throw before anything else happens.
             */
            @JvmStatic fun handleSearchItemClick(adapter: QuickSearchDialogs, tabAdapter: StopEta) {
                Logger2.logAction(
                    "recordAction [searchDataItemClicked] fromView: ",
                    adapter.routeId as String
                )
                val fromView = adapter.routeId as String
                val activity = adapter.routeSeq as MainActivity
                // From the home page, a tap opens the long-press menu with five actions instead of
                // starting a search. The menu arguments carry the fare text and id along with the
                // location.
                if (fromView == "homeView") {
                    // Sets the shared flag that handleQuickSearchClick reads. While it is set,
                    // that method's next call does nothing but clear it.
                    Main.quickSearchClickLock = true

                    val cyclingView = LongPressDialog(activity)

                    val args = JSONObject().apply {
                        put("LAT", tabAdapter.lat)
                        put("LON", tabAdapter.lng)
                        put("LOC_NAME", tabAdapter.label)
                        put("TYPE", "QUICK_SEARCH")
                        put("ft", tabAdapter.fareText)
                        put("id", tabAdapter.stopId)
                    }

                    cyclingView.showDialog(
                        "homeView",
                        arrayListOf(
                            "ROUTE_SEARCH", "SET_ORIGIN", "BOOKMARK", "STREET_VIEW", "MAP_LOC"
                        ),
                        args
                    )

                } else if (fromView == "xbi2ContentView") {
                    // From the xbi2 content page the menu offers four actions, and its arguments
                    // leave out the fare text and id.
                    Main.quickSearchClickLock = true

                    val cyclingView = LongPressDialog(activity)

                    val args = JSONObject().apply {
                        put("LAT", tabAdapter.lat)
                        put("LON", tabAdapter.lng)
                        put("LOC_NAME", tabAdapter.label)
                        put("TYPE", "QUICK_SEARCH")
                    }

                    cyclingView.showDialog(
                        adapter.routeId as String,
                        arrayListOf(
                            "ROUTE_SEARCH", "BOOKMARK", "MAP_LOC", "STREET_VIEW"
                        ),
                        args
                    )

                } else {
                    // Any other source starts a route search. The route search view is entered
                    // only if the activity is not already in it, so previousView keeps the page
                    // the user first came from.
                    if (!activity.isInRouteSearch()) {
                        activity.previousView = activity.currentViewName
                        activity.routeSearchView.navigateFrom("homeView")
                    }

                    activity.currentViewName = "NewQuickSearchDetailDialog"
                    MainActivity.showView(activity, activity.routeSearchView.createExpandView())

                    // "S" fills the origin and "E" fills the destination. Any other target leaves
                    // both unchanged, but the search below still runs.
                    val searchTarget = activity.routeSearchTarget

                    if (searchTarget == "S") {
                        activity.originLat = tabAdapter.lat
                        activity.originLon = tabAdapter.lng
                        activity.originName = tabAdapter.label
                        activity.originFt = tabAdapter.fareText
                        activity.originId = tabAdapter.stopId
                    } else if (searchTarget == "E") {
                        activity.destLat = tabAdapter.lat
                        activity.destLon = tabAdapter.lng
                        activity.destName = tabAdapter.label
                        activity.destFt = tabAdapter.fareText
                        activity.destId = tabAdapter.stopId
                    }

                    // A non-empty selected stop forces "WALKING". Otherwise the "CYCLING" menu
                    // maps to "RIDE" and any other menu name is passed through. For example, with
                    // no selected stop and menu "DRIVING", the mode is "DRIVING".
                    val toSearchMode =
                        if (Main.selectedStopId != "") "WALKING" else if (activity.routeSearchView.currentMenu == "CYCLING"
                        ) "RIDE" else activity.routeSearchView.currentMenu

                    activity.routeSearchView.search(toSearchMode)

                    // Runs only when a location fix exists and the origin is still the "current
                    // location" entry. The request body then holds the language, m "pt" and the
                    // fix's latitude and longitude.
                    if (activity.currentLocation != null &&
                        activity.originName == activity.getString(R.string.general_current_location)
                    ) {
                        val searchFieldAnchor =
                            JSONObject().apply {
                                put("lang", Main.languageCode)
                                put("m", "pt")
                                put("loc", JSONObject().apply {
                                    put(
                                        "lat",
                                        activity.currentLocation!!.latitude
                                    )

                                    put(
                                        "lon",
                                        activity.currentLocation!!.longitude
                                    )
                                })
                            }

                        // Starts on a new thread so the work runs off the main thread. Nothing
                        // here waits for it.
                        Thread(TaskRunnable2(23, adapter, searchFieldAnchor)).start()
                    }

                    // Closes the search panel and then the detail dialog held in toStopSeq, so the
                    // route search view stays on screen.
                    activity.searchPanel.hide()
                    adapter.dismiss2()
                }

                // Runs for every source, including both menu branches. It needs Main.dataHelper
                // and Main.etDatabase to be set, or the !! throws.
                Main.dataHelper!!.insertKeywordHistory(0, activity.searchPanel.currentKeyword, Main.etDatabase!!)
            }
        @JvmStatic fun handleQuickSearchClick(adapter: QuickSearchDialogs, tabAdapter: RouteStop, input: String) {
            // While the lock is set, a click only clears it
            if (Main.quickSearchClickLock) {
                Main.quickSearchClickLock = false
            } else {
                // Sets the lock before branching. In the routeSearchView branch nothing here
                // clears it, so the following call to this method only clears it.
                Main.quickSearchClickLock = true
                val fromView = adapter.routeId as String
                val activity = adapter.routeSeq as MainActivity
                // From the route search page the stop becomes the origin or the destination
                // directly. Fare text and id are set to empty strings, which replaces any values
                // left by an earlier StopEta pick. A target other than "S" or "E" changes nothing,
                // and the lock stays set.
                if (fromView == "routeSearchView") {
                    val searchTarget = activity.routeSearchTarget
                    if (searchTarget == "S") {
                        activity.originLat = tabAdapter.latitude
                        activity.originLon = tabAdapter.longitude

                        activity.originName = tabAdapter.name
                        activity.originFt = ""
                        activity.originId = ""

                        // Sets the current view name before searching and dismissing, the same way
                        // in both target branches.
                        activity.currentViewName = "homeView"
                        activity.routeSearchView.search(
                            activity.routeSearchView.currentMenu
                        )
                        adapter.dismiss2()
                        activity.searchPanel.hide()
                    }
                    else if (searchTarget == "E") {
                        activity.destLat = tabAdapter.latitude
                        activity.destLon = tabAdapter.longitude

                        activity.destName = tabAdapter.name
                        activity.destFt = ""
                        activity.destId = ""

                        activity.currentViewName = "homeView"
                        activity.routeSearchView.search(
                            activity.routeSearchView.currentMenu
                        )
                        adapter.dismiss2()
                        activity.searchPanel.hide()
                    }
                } else if (fromView == "xbi2ContentView") {
                    Main.quickSearchClickLock = true

                    val cyclingView = LongPressDialog(activity)

                    val args = JSONObject().apply {
                        put("LAT", tabAdapter.latitude)
                        put("LON", tabAdapter.longitude)
                        put("LOC_NAME", tabAdapter.name)
                        put("STOP_ID", tabAdapter.stopId)
                        put("ROUTE_TYPE", tabAdapter.routeType)
                        put("TYPE", "QUICK_SEARCH")
                    }

                    cyclingView.showDialog(
                        adapter.routeId as String,
                        arrayListOf(
                            "ROUTE_SEARCH", "BOOKMARK", "MAP_LOC", "STREET_VIEW"
                        ),
                        args
                    )
                } else {
                    // From any other page the menu puts SET_ORIGIN first, and the stop is logged
                    // as a bus search pick.
                    Main.quickSearchClickLock = true

                    val cyclingView = LongPressDialog(activity)

                    val locationName = tabAdapter.name
                    val stopRouteType = tabAdapter.routeType

                    val args = JSONObject().apply {
                        put("LAT", tabAdapter.latitude)
                        put("LON", tabAdapter.longitude)
                        put("LOC_NAME", locationName)
                        put( "STOP_ID", tabAdapter.stopId)
                        put("ROUTE_TYPE", stopRouteType)
                        put("TYPE", "QUICK_SEARCH")
                    }

                    cyclingView.showDialog(
                        adapter.routeId as String,
                        arrayListOf(
                            "SET_ORIGIN", "ROUTE_SEARCH", "BOOKMARK", "STREET_VIEW", "MAP_LOC"
                        ),
                        args
                    )
                    // Posts to the main looper one second after the menu opens. This is the only
                    // branch that schedules anything after showing the menu.
                    Handler(Looper.getMainLooper()).postDelayed(ClickLockRelease(1), 1000L)


                    // In this handler, keyword history is saved only on this path, unlike
                    // handleSearchItemClick, which saves it for every source.
                    Main.dataHelper!!.insertKeywordHistory(0, activity.searchPanel.currentKeyword, Main.etDatabase!!)

                    // The location name is URL-encoded for the logged query string. For example, a
                    // space becomes "+". The input is encoded the same way.
                    val locName = URLEncoder.encode(locationName, "utf-8")
                    // "1" maps to "BUS" and "2" maps to "GMB". Any other route type leaves the
                    // rtype value empty.
                    val routeType = if (stopRouteType == "1") "BUS" else if (stopRouteType == "2") "GMB" else ""
                    // For example, input "a b", name "X Y" and route type "1" give
                    // "QUICK_SEARCH_POPUP_BUS&input=a+b&loc=X+Y&rtype=BUS".
                    UiHelper.recordAction(
                        "QUICK_SEARCH_POPUP_BUS&input=" + URLEncoder.encode(input, "utf-8") + "&loc=" + locName + "&rtype=" + routeType
                    )
                    // The log line carries the raw input and both the raw and the encoded location
                    // name.
                    val builder = StringBuilder("recordAction [busSearchDataItemClicked] input: ")
                    builder.append(input)
                    builder.append(" | loc: ")
                    app.text.SharedHelpers.append4(builder, locationName, " - ", locName, " | rtype: ")
                    Helpers.appendAndLog(builder, routeType)
                }
                // Logged for every source once the lock was free, including the routeSearchView
                // branch.
                Logger2.logAction("recordAction [busSearchDataItemClicked] fromView: ",  adapter.routeId as String)
            }
        }
        }
    /**
     * Collects the name of every required property that is null, in a fixed order, then throws
     * once with all of them. For example, if routeId and companyCode are null, the message is
     * "Missing required properties: generator crashed". Each field must be null or of the type in
     * its cast, or a ClassCastException comes first. The other five fields may be null.
     */
    fun buildReport(): SessionReport {
        var missing = if ((routeId as String?) == null) " generator" else ""
        if ((routeSeq as String?) == null) {
            missing = missing + " identifier"
        }
        if ((fromStopSeq as Long?) == null) {
            missing = missing + " startedAt"
        }
        if ((companyCode as Boolean?) == null) {
            missing = missing + " crashed"
        }
        if ((fromStopId as ReportApp?) == null) {
            missing = missing + " app"
        }
        if ((mtrStopList as Int?) == null) {
            missing = missing + " generatorType"
        }
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:" + missing)
        }

        // The argument order is generator, identifier, startedAt, endedAt slot (toStopSeq),
        // crashed, app, user, os, device, events, generatorType, following the field order.
        return SessionReport(
            routeId as String?,
            routeSeq as String?,
            fromStopSeq as Long?,
            toStopSeq as Long?,
            companyCode as Boolean?,
            fromStopId as ReportApp?,
            toStopId as ReportUser?,
            fromMtrStopId as ReportOs?,
            toMtrStopId as ReportDevice?,
            callFrom as ReportEvents?,
            mtrStopList as Int?
        )
    }
    /**
     * Needs routeSeq to be the MainActivity, as set by the variant 7 constructor. It overwrites
     * the fields with this dialog's parts: fromStopSeq becomes the Dialog, routeId becomes the
     * type, and the rest become views. The dialog is built and returned but not shown.
     */
    fun createOpeningHoursDialog(
        data: JSONObject,
        type: String,
        remark: String,
        setOrigin: Boolean,
        routeIDs: ArrayList<Any>,
        enableRouteAdd: Boolean
    ): Dialog {
        val mainActivity = routeSeq as MainActivity
        this.fromStopSeq = Dialog(mainActivity)
        routeId = type
        val inflater = mainActivity.layoutInflater
        val dialogView = inflater.inflate(R.layout.opening_hours_dialog, null, false)
        // Every child view of the layout has to be present
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_button) as LinearLayout?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_button)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_button_text) as TextView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_button_text)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_button_view) as LinearLayout?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_button_view)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_close) as LinearLayout?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_close)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_close_img) as ImageView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_close_img)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_container) as LinearLayout?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_container)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_fri_label1) as TextView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_fri_label1)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_fri_label2) as TextView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_fri_label2)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_main) as LinearLayout?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_main)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_mon_label1) as TextView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_mon_label1)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_mon_label2) as TextView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_mon_label2)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_ph_label1) as TextView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_ph_label1)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_ph_label2) as TextView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_ph_label2)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_remark) as TextView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_remark)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_sat_label1) as TextView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_sat_label1)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_sat_label2) as TextView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_sat_label2)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_sun_label1) as TextView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_sun_label1)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_sun_label2) as TextView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_sun_label2)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_thu_label1) as TextView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_thu_label1)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_thu_label2) as TextView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_thu_label2)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_title) as TextView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_title)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_tue_label1) as TextView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_tue_label1)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_tue_label2) as TextView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_tue_label2)
        // The root must be a LinearLayout, because it is set as the dialog content below.
        val dialogLayout = dialogView as LinearLayout
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_wed_label1) as TextView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_wed_label1)
        ViewFinder.findChildView(dialogView, R.id.opening_hours_dialog_wed_label2) as TextView?
            ?: throw missingView(dialogView, R.id.opening_hours_dialog_wed_label2)
        (fromStopSeq as Dialog).window!!.setBackgroundDrawableResource(android.R.color.transparent)
        (fromStopSeq as Dialog).setCanceledOnTouchOutside(false)
        (fromStopSeq as Dialog).setContentView(dialogLayout)
        // These lookups go through the dialog, so they only work after setContentView. Done
        // earlier, they would find nothing and the casts would throw.
        toStopSeq = (fromStopSeq as Dialog).findViewById<View>(R.id.opening_hours_dialog_title) as TextView
        companyCode = (fromStopSeq as Dialog).findViewById<View>(R.id.opening_hours_dialog_remark) as TextView
        fromStopId = (fromStopSeq as Dialog).findViewById<View>(R.id.opening_hours_dialog_close) as LinearLayout
        toStopId = (fromStopSeq as Dialog).findViewById<View>(R.id.opening_hours_dialog_main) as LinearLayout
        fromMtrStopId = (fromStopSeq as Dialog).findViewById<View>(R.id.opening_hours_dialog_container) as LinearLayout
        toMtrStopId = (fromStopSeq as Dialog).findViewById<View>(R.id.opening_hours_dialog_button_view) as LinearLayout
        callFrom = (fromStopSeq as Dialog).findViewById<View>(R.id.opening_hours_dialog_button) as LinearLayout
        mtrStopList = (fromStopSeq as Dialog).findViewById<View>(R.id.opening_hours_dialog_button_text) as TextView
        (fromStopSeq as Dialog).setCancelable(true)

        (toStopSeq as TextView).text = mainActivity.getString(if (type == "l_main") R.string.walking_lift_main_hour else R.string.general_opening_hours)
        // The route-add button row becomes visible only when setOrigin is true. Otherwise it keeps
        // the visibility set in the layout.
        if (setOrigin) {
            (toMtrStopId as LinearLayout).visibility = View.VISIBLE
        }
        (fromMtrStopId as LinearLayout).removeAllViews()
        // The data must contain an "info" array, or getJSONArray throws JSONException. Each entry
        // needs a "d" string and "f" and "t" integers in the formatTime form.
        val infoArray = data.getJSONArray("info")
        for (i in 0 until infoArray.length()) {
            val entry = infoArray.getJSONObject(i)
            // Each row is inflated on its own without a parent and then added to the container,
            // which was emptied just before the loop.
            val itemView = LayoutInflater.from(mainActivity).inflate(R.layout.opening_hours_dialog_item, null, false)
            val dayLabel = ViewFinder.findChildView(itemView, R.id.opening_hours_dialog_day) as TextView?
                ?: throw missingView(itemView, R.id.opening_hours_dialog_day)
            val itemLayout = itemView as LinearLayout
            val timeLabel = ViewFinder.findChildView(itemView, R.id.opening_hours_dialog_time) as TextView?
                ?: throw missingView(itemView, R.id.opening_hours_dialog_time)
            BindingHolder(17)
            // Maps the day code to a label. Any unknown or unexpected code, such as "XYZ", falls
            // back to the every-day label rather than failing.
            val dayRes = when (entry.getString("d")) {
                "sunAndPh" -> R.string.opening_hours_sunAndPh
                "PH" -> R.string.opening_hours_ph
                "EPH" -> R.string.opening_hours_eph
                "MON" -> R.string.opening_hours_monday
                "TUE" -> R.string.opening_hours_tuesday
                "WED" -> R.string.opening_hours_wednesday
                "THU" -> R.string.opening_hours_thursday
                "FRI" -> R.string.opening_hours_friday
                "SAT" -> R.string.opening_hours_saturday
                "SUN" -> R.string.opening_hours_sunday
                "WD" -> R.string.opening_hours_weekdays
                "WE" -> R.string.opening_hours_weekend
                else -> R.string.opening_hours_every_day
            }
            val dayText = mainActivity.getString(dayRes)
            // For example, "f" 900 and "t" 1800 show as "09:00 - 18:00".
            val fromTime = formatTime(entry.getInt("f"))
            val toTime = formatTime(entry.getInt("t"))
            dayLabel.text = dayText
            Helpers.setJoinedText(fromTime, " - ", toTime, timeLabel)
            UiHelper.applyFontStyle(dayLabel, R.dimen.font_size_little_large, 6, mainActivity, "", "body", 2)
            UiHelper.applyFontStyle(timeLabel, R.dimen.font_size_little_large, 6, mainActivity, "", "body", 2)
            // Gives screen readers the whole row as one phrase: the day, the "from" word, the
            // start time, the "to" word and the end time.
            itemLayout.contentDescription = app.text.SharedHelpers.concatNullable5(
                dayText,
                mainActivity.getString(R.string.general_from),
                fromTime,
                mainActivity.getString(R.string.general_to),
                toTime
            )
            (fromMtrStopId as LinearLayout).addView(itemLayout)
        }
        (companyCode as TextView).visibility = View.GONE
        // The remark line is hidden first and comes back only for a non-empty remark, which is
        // shown after the street-parking remark label.
        if (remark.isNotEmpty()) {
            (companyCode as TextView).visibility = View.VISIBLE
            UiHelper.setLabeledText(
                routeSeq as MainActivity,
                companyCode as TextView,
                "${mainActivity.getString(R.string.on_street_park_remark)}: ",
                R.dimen.font_size_little_large,
                remark,
                R.dimen.font_size_little_large
            )
        }
        (callFrom as LinearLayout).setOnClickListener(RouteAddClickListener(enableRouteAdd, this, routeIDs.mapTo(ArrayList()) { it.toString() }))
        // Sets spoken labels for the route-add button and, on the next lines, for the close
        // button, whose tap goes to the ActionClickListener.
        val contentDescription = mainActivity.getString(R.string.walking_lift_main_button)
        val accessibilityContentDescription = mainActivity.getString(R.string.talkback_button)
        val viewAdapter = callFrom as LinearLayout
        Helpers.setAccessibilityLabel(contentDescription, accessibilityContentDescription, viewAdapter)
        Helpers.setAccessibilityLabel(mainActivity.getString(R.string.talkback_close), mainActivity.getString(R.string.talkback_button), fromStopId as LinearLayout)
        (fromStopId as LinearLayout).setOnClickListener(ActionClickListener(15, this))
        UiHelper.applyFontSize(toStopSeq as TextView, R.dimen.font_size_little_large, 18, routeSeq as MainActivity, null, null, 112)
        UiHelper.applyFontSize(mtrStopList as TextView, R.dimen.font_size_large, 6, routeSeq as MainActivity, null, null, 112)
        UiHelper.applyColors(toStopSeq as TextView, 49, 0, 0, routeSeq as MainActivity, null, 96)
        // routeId was set to the type above, so an "l_main" dialog gets a second colour pass on
        // its title on top of the default one.
        if (routeId as String == "l_main") {
            UiHelper.applyColors(toStopSeq as TextView, 49, 0, 0, routeSeq as MainActivity, "Text_Red_Error", 64)
        }
        UiHelper.applyColors(toStopId as LinearLayout, 3, 0, 0, routeSeq as MainActivity, null, 96)
        UiHelper.applyColors(callFrom as LinearLayout, 3, 5, 1, routeSeq as MainActivity, "COLOR_TD_NEUTRAL_TRANSPARENT", 64)
        // Returns the dialog unshown, so the caller decides when to show it.
        return fromStopSeq as Dialog
    }

    /**
     * Works only when toStopSeq holds the Dialog, which is the case in the search dialog role.
     */
    fun dismiss2() {
        (toStopSeq as Dialog).dismiss()
    }
    /**
     * Must run after setContentView on the dialog. Both toMtrStopId and mtrStopList get the same
     * title FrameLayout.
     */
    fun bindQuickSearchViews() {
        fromStopId = (toStopSeq as Dialog).findViewById<View>(R.id.new_quick_search_item_title) as TextView
        toStopId = (toStopSeq as Dialog).findViewById<View>(R.id.new_quick_search_item_detail_content_view) as RecyclerView
        fromMtrStopId = (toStopSeq as Dialog).findViewById<View>(R.id.new_quick_search_item_cancel_button) as LinearLayout
        toMtrStopId = (toStopSeq as Dialog).findViewById<View>(R.id.new_quick_search_item_title_view) as FrameLayout
        callFrom = (toStopSeq as Dialog).findViewById<View>(R.id.new_quick_search_item_content_view) as LinearLayout
        mtrStopList = (toStopSeq as Dialog).findViewById<View>(R.id.new_quick_search_item_title_view) as FrameLayout
    }
    /**
     * Valid only when the field holds a String, for example after setFromStopSeq or the
     * no-argument constructor. In the dialog roles the cast throws.
     */
    fun getFromStopSeq(): String {
        return fromStopSeq as String
    }

    fun getToStopSeq(): String {
        return toStopSeq as String
    }
    /**
     * Needs bindQuickSearchViews to have run first. It colours the content area, the title bar and
     * the cancel button in that order.
     */
    fun applyStyles() {
        UiHelper.applyColors(callFrom as LinearLayout, 3, 37, 14, routeSeq as MainActivity, null, 96)
        UiHelper.applyColors(mtrStopList as FrameLayout, 37, 0, 0, routeSeq as MainActivity, null, 96)
        UiHelper.applyColors(fromMtrStopId as LinearLayout, 18, 41, 6, routeSeq as MainActivity, null, 96)
    }
    fun bindTitleStyle() {
        UiHelper.applyFontSize(fromStopId as TextView, R.dimen.font_size_large, 18, routeSeq as MainActivity, null, null, 112)
    }

    /**
     * Each setter stores a String, replacing whatever view, inflater or dialog the field held
     * before.
     */
    fun setFromMtrStopId(value: String) {
        fromMtrStopId = value
    }
    fun setFromStopSeq(value: String) {
        fromStopSeq = value
    }

    fun setToMtrStopId(value: String) {
        toMtrStopId = value
    }

    fun setToStopSeq(value: String) {
        toStopSeq = value
    }
    /**
     * Needs the activity constructor with a variant other than 7, which supplies the inflater, the
     * Dialog and the activity. The steps then run in order: inflate, set content, bind views, size
     * the window, fill the list by type, style and show, then attach the layout listener.
     */
    fun showSearchDetail(
        fromView: String,
        type: String,
        input: String,
        detailArray: JSONArray
    ) {
        routeId = fromView

        // The binding is inflated with the stored inflater, and its detail view becomes the dialog
        // content before any view lookups run.
        val detailView = QuickSearchDetailBinding.inflate(fromStopSeq as LayoutInflater).detailDialog as FrameLayout
        (toStopSeq as Dialog).setContentView(detailView)
        bindQuickSearchViews()
        (toStopSeq as Dialog).window!!.setBackgroundDrawableResource(android.R.color.transparent)
        (toStopSeq as Dialog).window!!.setLayout((Main.screenWidth * 0.9).toInt(), (Main.screenHeight * 0.9).toInt())

        // The window is set to 90% of the screen in each direction. For example, 1080 by 1920
        // gives 972 by 1728.
        val activity = routeSeq as MainActivity

        // Each type sets the title and fills the list with one model class. An unknown type leaves
        // the list without an adapter and the title as the layout has it.
        when (type) {
            "Bus Search" -> {
                (fromStopId as TextView).text = activity.getString(R.string.route_search_bus_stop)

                // Every element must already be a RouteStop object, not plain JSON, or the cast
                // throws ClassCastException.
                val busStops = ArrayList<Any>()
                for (i_local in 0 until detailArray.length()) {
                    busStops.add(detailArray.get(i_local) as RouteStop)
                }

                // The last number given to SearchItemClickHandler tells the handler which case it
                // came from: 0 for bus, 1 for old keyword, 2 for keyword, 3 for rail.
                val busAdapter = MultiTypeAdapter(activity, busStops, SearchItemClickHandler(this, input, 0), 0)
                (toStopId as RecyclerView).adapter = busAdapter

                RecyclerViewUtils.applyLinearLayout(toStopId as RecyclerView, 1)
            }
            "Old Keyword" -> {
                val oldKeywordResults = ArrayList<Any>()
                for (i_local in 0 until detailArray.length()) {
                    oldKeywordResults.add(detailArray.get(i_local) as StopEta)
                }

                // For old keywords, both the list and the title are set only when results exist.
                // An empty array leaves both as the layout has them.
                if (oldKeywordResults.size > 0) {
                    val oldKeywordAdapter = MultiItemAdapter(activity, oldKeywordResults, SearchItemClickHandler(this, input, 1), 1)
                    (toStopId as RecyclerView).adapter = oldKeywordAdapter

                    RecyclerViewUtils.applyLinearLayout(toStopId as RecyclerView, 1)

                    (fromStopId as TextView).text = activity.getString(R.string.route_search_other_search)
                }
            }
            "Keyword" -> {
                (fromStopId as TextView).text = activity.getString(R.string.route_search_keyword)

                val searchResults = ArrayList<Any>()
                for (i_local in 0 until detailArray.length()) {
                    searchResults.add(detailArray.get(i_local) as StopEta)
                }

                // Unlike the old keywords case, the title is set even when the results are empty.
                // Only the adapter and layout depend on results existing.
                if (searchResults.size > 0) {
                    val resultsAdapter = MultiItemAdapter(activity, searchResults, SearchItemClickHandler(this, input, 2), 1)
                    (toStopId as RecyclerView).adapter = resultsAdapter

                    RecyclerViewUtils.applyLinearLayout(toStopId as RecyclerView, 1)
                }
            }
            "Rail Stop" -> {
                (fromStopId as TextView).text = activity.getString(R.string.route_search_rail_station)

                val stations = ArrayList<Any>()
                for (i_local in 0 until detailArray.length()) {
                    stations.add(detailArray.get(i_local) as StationStop)
                }

                val stationAdapter = MultiTypeAdapter(activity, stations, SearchItemClickHandler(this, input, 3), 1)
                (toStopId as RecyclerView).adapter = stationAdapter

                RecyclerViewUtils.applyLinearLayout(toStopId as RecyclerView, 1)
            }
        }

        (fromMtrStopId as LinearLayout).setOnClickListener(DismissDialogClickListener2(this, 0))
        // Styling happens after the views are bound and before the dialog is shown.
        bindTitleStyle()
        applyStyles()
        (toStopSeq as Dialog).show()

        // The listener is kept in companyCode after show, so remarkView returns it. It is
        // registered on the detail view's tree observer.
        companyCode = GlobalLayoutListener(1, this, detailView)
        detailView.viewTreeObserver.addOnGlobalLayoutListener(companyCode as GlobalLayoutListener)
    }
    /**
     * Any variant other than 7 sets up the search dialog role, with the inflater in fromStopSeq, a
     * new Dialog in toStopSeq and an empty routeId. Variant 7 keeps only the activity and sets
     * routeId to "oh" for createOpeningHoursDialog.
     */
    constructor(context: MainActivity, variant: Int) {
        if (variant != 7) {
            routeSeq = context
            val inflater = context.getSystemService("layout_inflater") as LayoutInflater
            this.fromStopSeq = inflater
            val dialog = Dialog(context)
            this.toStopSeq = dialog
            val density = Logger2.displayMetrics(Main.displayScale, Main.fontScale, context).density
            routeId = ""
            // Called right after the dialog is created and before showSearchDetail sets any
            // content, because Android accepts window feature requests only before content is set.
            dialog.requestWindowFeature(1)
            return
        }
        routeSeq = context
        routeId = "oh"
    }
    /**
     * Used by bindRouteBookmark. Each view goes into the next field in declaration order, and the
     * root goes into mtrStopList.
     */
    constructor(
        closeImg: View,
        closeView: View,
        destLabel: View,
        img: View,
        imgView: View,
        remarkLabel: View,
        routeLabel: View,
        speakerImg: View,
        speakerView: View,
        specialRemarkLabel: View,
        root: ViewGroup
    ) {
        this.routeId = closeImg
        this.routeSeq = closeView
        this.fromStopSeq = destLabel
        this.toStopSeq = img
        this.companyCode = imgView
        this.fromStopId = remarkLabel
        this.toStopId = routeLabel
        this.fromMtrStopId = speakerImg
        this.toMtrStopId = speakerView
        this.callFrom = specialRemarkLabel
        this.mtrStopList = root
    }
    /**
     * Leaves every field as an empty string except mtrStopList, which is an empty JSONObject, so
     * the string getters work and buildReport's typed casts do not.
     */
    constructor() {
        val mtrStops = JSONObject()
        routeId = ""
        routeSeq = ""
        fromStopSeq = ""
        toStopSeq = ""
        companyCode = ""
        fromStopId = ""
        toStopId = ""
        fromMtrStopId = ""
        toMtrStopId = ""
        callFrom = ""
        mtrStopList = mtrStops
        ArrayList<Any>()
        ArrayList<Any>()
    }
    /**
     * Leaves all eleven fields null until they are assigned one by one, which suits buildReport's
     * null checks.
     */
    constructor(variant: Int)


    // The drive row role (the view constructor, in RouteSearchView's order): each field holds one view of the row.
    val searchResultItemDriveView: Any? get() = routeId
    val searchResultItemDriveCctvButton: Any? get() = routeSeq
    val searchResultItemDriveIcon: Any? get() = fromStopSeq
    val searchResultItemDriveDistanceLabel: Any? get() = toStopSeq
    val searchResultItemDriveHighwayView: Any? get() = companyCode
    val searchResultItemDriveHighwayNum: Any? get() = fromStopId
    val searchResultItemDriveDetailView: Any? get() = toStopId
    val searchResultItemDriveNameLabel: Any? get() = fromMtrStopId
    val searchResultItemDriveTollLabel: Any? get() = toMtrStopId
    val searchResultItemDriveTollView: Any? get() = callFrom
    val searchResultItemDriveTagView: Any? get() = mtrStopList

    /** The activity (routeSeq) and the page the dialog was opened from (routeId) under their callers' names. */
    val context: Any? get() = routeSeq
    /**
     * Throws ClassCastException unless routeSeq is the activity, which the bookmark and
     * no-argument constructors never set.
     */
    val activity: MainActivity get() = routeSeq as MainActivity
    val mFromView: String get() = routeId as String
    /** The detail dialog's cancel button and content (bindQuickSearchViews), and its layout listener (companyCode). */
    val buttonView: LinearLayout get() = fromMtrStopId as LinearLayout
    val contentView: LinearLayout get() = callFrom as LinearLayout
    /**
     * Reads and writes companyCode directly, so setting it replaces the stored layout listener or
     * remark view.
     */
    var remarkView: Any? get() = companyCode; set(value) { companyCode = value }
    /** The detail dialog's parts (constructor with the activity, then bindQuickSearchViews) under the search dialog's names. */
    var fromView: String get() = routeId as String; set(value) { routeId = value }
    /**
     * Valid only in the search dialog role, where fromStopSeq is the inflater rather than a Dialog
     * or String.
     */
    val inflater: LayoutInflater get() = fromStopSeq as LayoutInflater
    val titleView: TextView get() = fromStopId as TextView
    val detailContentView: RecyclerView get() = toStopId as RecyclerView
    val cancelButton: LinearLayout get() = fromMtrStopId as LinearLayout

    /** The font setting page's parts (FontSettingView's constructor order): its header container and its three rows, large, normal and small. */
    val headerContainer: Any? get() = routeId
    /**
     * These read the same fields as the drive row getters, so only the constructor that filled
     * them decides what they return.
     */
    val normalRow: Any? get() = toStopSeq
    val largeRow: Any? get() = toStopId
    val extraLargeRow: Any? get() = callFrom
}
