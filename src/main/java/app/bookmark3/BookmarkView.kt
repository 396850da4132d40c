/*
 * Builds and runs a bookmark screen with five sections: locations, saved route searches, routes,
 * route stops and car parks. Each section is loaded from an SQL table into an ArrayList of
 * ItemData, and the BookmarkAdapter created in initView shares that same list. The intended order
 * is: the constructor binds the layout's views, initView creates the adapters, listeners, labels
 * and colours, and reloadAll or refreshByType then refill the lists and start the live updates.
 * Live data comes from one request per shown item: ETA requests for route stops and car-park
 * detail requests for car parks. A periodic AutoUpdateTimer is registered on the activity, or
 * one-off coroutines run when ETA refresh is off. Taps on a list item reach handleBookmarkClick,
 * which opens the activity's detail, ETA, search or web view that matches the item type.
 */
package app.bookmark3

import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.binding.DetailBinding
import app.bookmark2.BookmarkAdapter
import app.bookmark2.ItemData
import app.carpark3.CarparkDetailsView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.eta.EtaRequest
import app.net.ApiCaller
import app.bottommenu.LrtEtaView
import app.bottommenu.MtrEtaView
import app.routesearch.RouteSearchView
import kotlinx.coroutines.CoroutineScope
import app.ui.SpecialEffectsUtils
import app.ui4.HeaderController
import app.util2.Helpers
import app.util2.MainGlobals
import app.util2.UiHelper
import util.ViewFinder
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.view.webview.CarParkWebController
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * Owns the five bookmark lists and hands them to the adapters by reference, so every loader clears
 * and refills a list in place and never assigns a new one. Replacing a list object would leave its
 * adapter showing the old one.
 */
class BookmarkView(context: MainActivity) {

    // ── Core dependencies ─────────────────────────────────────────────
    val activity: MainActivity        = context
    /**
     * The parent is a plain Job on the main dispatcher, not a SupervisorJob. An uncaught exception
     * in any block launched here therefore cancels the whole scope, and later launches on it do
     * not start.
     */
    val scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * initView puts this controller's header view at the top of bodyRow, after clearing bodyRow.
     */
    val headerView: HeaderController = HeaderController(context)

    /**
     * Assigned exactly once in init. The binding's fields have generic names, so applyLabels and
     * initView reach each section's views by casting those fields to TextView or RecyclerView.
     */
    val mainLayout: DetailBinding


    // ── Navigation ────────────────────────────────────────────────────
    var fromView: String = ""

    // ── Data lists ────────────────────────────────────────────────────
    val locationBookmarks    = ArrayList<ItemData>()
    /**
     * Each loader fills its list in descending edit_date or create_date order. Every list is
     * cleared at the start of its loader, so on an empty table the list ends up empty.
     */
    val routeSearchBookmarks = ArrayList<ItemData>()
    val routeStopBookmarks   = ArrayList<ItemData>()
    val routeBookmarks       = ArrayList<ItemData>()
    val carParkBookmarks     = ArrayList<ItemData>()

    // ── ETA ───────────────────────────────────────────────────────────
    val etaRequests   = HashMap<String, EtaRequest>()

    // Tracks expansion state (show all vs first 2)
    var routeStopExpanded = false
    /**
     * fetchCarParkDetails reads this flag and fetchEtas reads routeStopExpanded above. While a
     * flag is false, only the first two bookmarks of that section get a network request.
     */
    var carParkExpanded   = false

    // ── Auto-update ───────────────────────────────────────────────────
    lateinit var autoUpdateRunnable: Runnable
    var lastRefreshMillis: Long = 0

    // ── Adapters ──────────────────────────────────────────────────────
    lateinit var locationAdapter: BookmarkAdapter
    /**
     * All five adapters are assigned only in initView. Any loader, reloadAll or applyLabels called
     * before initView throws UninitializedPropertyAccessException. Only refreshAdapters guards its
     * own refresh calls with isInitialized.
     */
    lateinit var routeSearchAdapter: BookmarkAdapter
    lateinit var routeStopAdapter: BookmarkAdapter
    lateinit var routeAdapter: BookmarkAdapter
    lateinit var carParkAdapter: BookmarkAdapter

    // ─────────────────────────────────────────────────────────────────
    //  INIT
    // ─────────────────────────────────────────────────────────────────

    init {
        // The inflated root is passed last to DetailBinding after a cast to LinearLayout. The
        // layout's root must therefore be a LinearLayout, or construction throws
        // ClassCastException.
        val view: View = app.text.SharedHelpers.inflateLayout(context, "from(context)", R.layout.my_bookmark_view, null, false)

        // Every child view of the layout must exist; the first missing one aborts with its resource name
        fun requireView(id: Int): View {
            val found: View? = ViewFinder.findChildView(view, id)
            return found ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }

        // Each lookup both checks that the view exists and casts it. A view of a different class
        // under the same ID throws ClassCastException here, when the object is constructed, rather
        // than later.
        val carParkLabel = requireView(R.id.my_bookmark_carpark_label) as TextView
        val carParkMoreLabel = requireView(R.id.my_bookmark_carpark_more_label) as TextView
        val carParkRecyclerView = requireView(R.id.my_bookmark_carpark_recycler_view) as RecyclerView
        val carParkRefreshImg = requireView(R.id.my_bookmark_carpark_refresh_img) as ImageView
        val carParkRefreshView = requireView(R.id.my_bookmark_carpark_refresh_view) as LinearLayout
        // The result of this lookup is discarded and not passed to the binding. The lookup only
        // makes construction fail if the container is absent or has another class.
        requireView(R.id.my_bookmark_carpark_view) as LinearLayout
        val headerContainer = requireView(R.id.my_bookmark_header_view) as LinearLayout
        val locationLabel = requireView(R.id.my_bookmark_location_label) as TextView
        val locationMoreLabel = requireView(R.id.my_bookmark_location_more_label) as TextView
        val locationRecyclerView = requireView(R.id.my_bookmark_location_recycler_view) as RecyclerView
        requireView(R.id.my_bookmark_location_view) as LinearLayout
        requireView(R.id.my_bookmark_nestedScroll_view) as NestedScrollView
        val routeLabel = requireView(R.id.my_bookmark_route_label) as TextView
        val routeMoreLabel = requireView(R.id.my_bookmark_route_more_label) as TextView
        val routeRecyclerView = requireView(R.id.my_bookmark_route_recycler_view) as RecyclerView
        val routeSearchLabel = requireView(R.id.my_bookmark_route_search_label) as TextView
        val routeSearchMoreLabel = requireView(R.id.my_bookmark_route_search_more_label) as TextView
        val routeSearchRecyclerView = requireView(R.id.my_bookmark_route_search_recycler_view) as RecyclerView
        requireView(R.id.my_bookmark_route_search_view) as LinearLayout
        val routeStopLabel = requireView(R.id.my_bookmark_route_stop_label) as TextView
        val routeStopMoreLabel = requireView(R.id.my_bookmark_route_stop_more_label) as TextView
        val routeStopRecyclerView = requireView(R.id.my_bookmark_route_stop_recycler_view) as RecyclerView
        val routeStopRefreshImg = requireView(R.id.my_bookmark_route_stop_refresh_img) as ImageView
        val routeStopRefreshView = requireView(R.id.my_bookmark_route_stop_refresh_view) as LinearLayout
        requireView(R.id.my_bookmark_route_stop_view) as LinearLayout
        requireView(R.id.my_bookmark_route_view) as LinearLayout

        // DetailBinding takes the views by position, so their order here decides which view each
        // binding field holds. Swapping two arguments silently swaps the views that applyLabels,
        // initView and the loaders work on.
        mainLayout = DetailBinding(
            carParkLabel, carParkMoreLabel, carParkRecyclerView, carParkRefreshImg, carParkRefreshView,
            headerContainer, locationLabel, locationMoreLabel, locationRecyclerView,
            routeLabel, routeMoreLabel, routeRecyclerView,
            routeSearchLabel, routeSearchMoreLabel, routeSearchRecyclerView,
            routeStopLabel, routeStopMoreLabel, routeStopRecyclerView, routeStopRefreshImg, routeStopRefreshView,
            view as LinearLayout
        )



        // ── Theme ─────────────────────────────────────────────────────

        UiHelper.themeColors(Main.currentTheme, Main.currentMode)


        Handler(Looper.getMainLooper())


    }

// ─────────────────────────────────────────────────────────────────
//  companion object — click handling and nested helpers
// ─────────────────────────────────────────────────────────────────

    companion object {

        /**
         * Produces a log line from a shared count and the route-stop list size. fetchEtas passes
         * its IntRef, so the count is whatever element holds at the moment invoke runs.
         */
        class NearbyRouteAdapter(
            private val routeStopCount: Ref.IntRef,
            private val routeStopBookmarks: ArrayList<ItemData>
        ) : Function0<String> {
            override fun invoke(): String {
                val countNum: String = "count num:" + routeStopCount.element
                val idArray: String = "route stop:" + routeStopBookmarks.size

                // Example: element 2 and five route-stop bookmarks give "count num:2 >>>>>> route
                // stop:5".
                return "$countNum >>>>>> $idArray"
            }
        }

        // ════════════════════════════════════════════════════════════
//  BOOKMARK CLICK
// ════════════════════════════════════════════════════════════

        @JvmStatic
        fun handleBookmarkClick(bookmarkView: BookmarkView, item: ItemData) {
            // Dispatches on item.type, and a type not listed below does nothing. LOCATION,
            // ROUTE_SEARCH and CARPARK do nothing when checkConnection returns false, while ROUTE
            // and ROUTE_STOP proceed without that check. A key missing from item.data throws
            // JSONException from getString or getDouble.
            val activity = bookmarkView.activity

            app.text.SharedHelpers.logJson("BOOKMARK CLICKED  >>>",  item.data)

            when (item.type) {
                "LOCATION" -> {
                    if(UiHelper.checkConnection(activity)) {
                        // Writes into the list item's own JSONObject. This replaces the TYPE value
                        // that loadLocationBookmarks copied from the row's type column, and the
                        // new value stays on the item after the dialog closes.
                        item.data.put("TYPE", "BOOKMARK")

                        // The location's data object is handed to the dialog together with the
                        // three actions it may offer.
                        activity.bottomActionDialog.show(
                            "myBookmarkView",
                            arrayListOf("ROUTE_SEARCH", "SET_ORIGIN", "STREET_VIEW"),
                            item.data
                        )
                    }
                }
                "ROUTE" -> {
                    // Open route detail
                    val routeId    = item.data.getString("ROUTE_ID").toInt()
                    // loadRouteBookmarks stores ROUTE_SEQ as an Int. getString returns the number
                    // as text and toInt converts it back, and a non-numeric value throws
                    // NumberFormatException.
                    val routeSeq   = item.data.getString("ROUTE_SEQ").toInt()
                    UiHelper.openRouteDetail(bookmarkView.activity, "myBookmark", routeId, routeSeq)



                }
                "ROUTE_STOP" -> {
                    // Open ETA for this specific stop
                    if (item.data.getString("COMPANY_CODE")=="MTR") {

                        // The MTR ETA view is created on first use and reused afterwards. setup
                        // runs on every tap, so the reused view switches to the tapped route. Only
                        // ROUTE_ID is passed, and none of the stop fields.
                        if (!activity.hasMtrEtaView()) {
                            activity.mtrEtaView = MtrEtaView(activity)
                        }
                        val routeId = item.data.getString("ROUTE_ID")

                        activity.mtrEtaView.setup("${routeId}", fromView = "bookmarkView")
                        MainActivity.showView(activity, activity.mtrEtaView.getMtrEtaView())
                    }else if(item.data.getString("COMPANY_CODE")=="LRT"){
                        // LRT bookmarks open the LRT ETA view by FROM_STOP_ID alone. As with MTR,
                        // the view is created only when the activity has none, and setupView runs
                        // on every tap.
                        val stopId = item.data.getString("FROM_STOP_ID")

                        if (!activity.hasLrtEtaView()) {
                            activity.lrtEtaView = LrtEtaView(activity)
                        }
                        activity.lrtEtaView.setupView("$stopId", "bookmarkView")
                        MainActivity.showView(activity, activity.lrtEtaView.getEtaView())

                    }
                    else {
                        // Any other company opens the route detail positioned at the bookmarked
                        // stop. All four IDs must parse as Int.
                        UiHelper.openRouteDetailAtPosition(bookmarkView.activity, "myBookmark", item.data.getString("ROUTE_ID").toInt(), item.data.getString("ROUTE_SEQ").toInt(), item.data.getString("FROM_STOP_ID").toInt(), item.data.getString("FROM_STOP_SEQ").toInt())
                    }
                }
                  "ROUTE_SEARCH" -> {
                      if(UiHelper.checkConnection(activity)) {
                          // navigateFrom runs only when the search view is first created. The
                          // previousView, resetViews and showView steps run on every tap, so they
                          // apply to a reused view as well.
                          if (!activity.hasRouteSearchView()) {
                              activity.routeSearchView = RouteSearchView(activity)
                              activity.routeSearchView.navigateFrom("myBookmark")
                          }
                          // previousView is assigned again just before search, so the value in
                          // effect when the search runs is "myBookmarkView".
                          activity.routeSearchView.previousView = "myBookmark"
                          activity.routeSearchView.resetViews()
                          MainActivity.showView(activity, activity.routeSearchView.createExpandView())


                            // The preselected route and walking mode are applied only when both
                            // OID and DID are non-empty. Otherwise Main.selectedRouteNumber,
                            // Main.selectedRouteBound and Main.hasSelectedRoute keep whatever
                            // values they held before.
                            if (item.data.getString("OID").length > 0 && item.data.getString("DID").length > 0) {
                                Main.selectedRouteNumber = item.data.getString("OID")
                                Main.selectedRouteBound = item.data.getString("DID")
                                // WALKINGMODE holds the stored value, or the Main.walkRoute
                                // fallback when none is stored.
                                MainGlobals.setWalkingMode(item.data.getString("WALKINGMODE"))

                                Main.hasSelectedRoute = true
                            }

                            // The origin, destination and intermediate fields are copied into the
                            // activity before search is called, so the search reads this
                            // bookmark's endpoints. loadRouteSearchBookmarks stores these
                            // coordinates with putResultDouble.
                            activity.originLat = item.data.getDouble("OLAT")
                            activity.originLon = item.data.getDouble("OLON")
                            activity.setOriginName (item.data.getString("ONAME"))
                            activity.setOriginFt (item.data.getString("OFT"))
                            activity.setOriginStopId(item.data.getString("STOPOID"))



                            activity.destLat = item.data.getDouble("ELAT")
                            activity.destLon = item.data.getDouble("ELON")
                            activity.setDestName (item.data.getString("ENAME"))
                            activity.setDestFt (item.data.getString("EFT"))
                            activity.setDestStopId(item.data.getString("STOPEID"))


                            // The intermediate point is copied on every tap, even when INAME is
                            // empty.
                            activity.intermediateLat = item.data.getDouble("ILAT")
                            activity.intermediateLon = item.data.getDouble("ILON")
                            activity.setIntermediateName(item.data.getString("INAME"))



                            activity.routeSearchView.previousView = "myBookmarkView"
                          // The search runs with the TYPE value that loadRouteSearchBookmarks
                          // copied from the row's type column.
                          activity.routeSearchView.search(item.data.getString("TYPE"))



                      }
                }

                "CARPARK" -> {
                    if (UiHelper.checkConnection(activity)) {
                            // Main.useCarparkWebView chooses between the native details view and
                            // the web page. Both views are created only on first use.
                            if(!Main.useCarparkWebView) {
                                if (!activity.hasCarParkDetails()) {
                                    activity.carParkDetails = CarparkDetailsView(activity)
                                }
                                val parkId = item.data.getString("PARK_ID")
                                val name = item.data.getString("NAME")
                                // loadCarPark receives this car park's IDs, name, address and
                                // coordinates before refreshAll and showView run. That order lets
                                // the reused details view switch to the tapped car park before it
                                // appears.
                                CarparkDetailsView.loadCarPark(activity.carParkDetails, parkID=parkId, eParkID=app.text.SharedHelpers.checkedJsonString(parkId, "data.data.getString(\"PARK_ID\")", "EPARK_ID", "data.data.getString(\"EPARK_ID\")", item.data), name=name,address= app.text.SharedHelpers.checkedJsonString(name, "data.data.getString(\"NAME\")", "ADDRESS", "data.data.getString(\"ADDRESS\")", item.data), latitude=item.data.getDouble("LAT"), longitude= item.data.getDouble("LON"),fromView="myBookmark")

                                activity.carParkDetails.refreshAll()
                                MainActivity.showView(activity, activity.carParkDetails.getCarparkView())
                            }else{
                                if (!activity.hasCarParkWebController()) {
                                    activity.carParkWebController = CarParkWebController(activity)
                                }
                                // The web path passes only PARK_ID, with jumpToPark set to true.
                                // EPARK_ID, the name and the coordinates are not used here.
                                activity.carParkWebController.openCarParkPage("myBookmark", parkId = item.data.getString("PARK_ID"), jumpToPark = true)
                                activity.showWebView(activity.carParkWebController.getBaseWebView(), "CarparkWebView", "",true)
                            }

                    }
                }
            }
        }

    }

    /**
     * Returns the same root LinearLayout on every call, after passing -1 for both sizes. -1 is the
     * value of the LayoutParams constant MATCH_PARENT.
     */
    fun getBookmarkView(): LinearLayout {
        app.text.SharedHelpers.setLinearLayoutSize(-1, -1, mainLayout.actionRow)
        return mainLayout.actionRow
    }


    // ─────────────────────────────────────────────────────────────────
    //  LOAD DATA
    // ─────────────────────────────────────────────────────────────────

    fun loadLocationBookmarks() {
        // Clearing first makes a reload replace the list instead of appending to it. The adapter
        // holds this same list and sees the change on its next refresh.
        locationBookmarks.clear()
        // Only rows whose type column is 0 are loaded, newest edit_date first. No query parameters
        // are passed.
        val results = UiHelper.executeSql("SELECT * FROM e_bookmark WHERE type=0 ORDER BY edit_date DESC", null)
        for (i in results.indices) {
            val data = JSONObject()
            // putResultField copies a column of row i into a JSON key, for example the displayName
            // column into DISPLAY_NAME. The other sections' loaders build their items the same
            // way.
            app.text.SharedHelpers.putResultField(results, i, "id", data, "ID")
            app.text.SharedHelpers.putResultField(results, i, "displayName", data, "DISPLAY_NAME")
            app.text.SharedHelpers.putResultField(results, i, "changedName", data, "CHANGED_NAME")
            app.text.SharedHelpers.putResultField(results, i, "remark", data, "REMARK")
            app.text.SharedHelpers.putResultDouble(results, i, "lat", data, "LAT")
            app.text.SharedHelpers.putResultDouble(results, i, "lon", data, "LON")
            app.text.SharedHelpers.putResultField(results, i, "toHome", data, "TOHOME")
            app.text.SharedHelpers.putResultField(results, i, "type", data, "TYPE")
            data.put("eft", "")

            locationBookmarks.add(ItemData("LOCATION", data))
            // Logs the raw lat column next to the finished JSON object for the same row.
            UiHelper.logDebug("GET BOOKMARK LOCATION DATA LAT" + UiHelper.getResultField(i, "lat", results) + "||" + data)

        }
    }

    fun loadRouteSearchBookmarks() {
        routeSearchBookmarks.clear()
        // All saved route searches are loaded, with no type filter, newest create_date first.
        val results = UiHelper.executeSql("SELECT * FROM e_bookmark_route_search ORDER BY create_date DESC", null)

        for (i in results.indices) {
            val data = JSONObject()
            app.text.SharedHelpers.putResultField(results, i, "id", data, "ID")
            app.text.SharedHelpers.putResultField(results, i, "type", data, "TYPE")

            app.text.SharedHelpers.putResultField(results, i, "oName", data, "ONAME")
            app.text.SharedHelpers.putResultDouble(results, i, "olat", data, "OLAT")
            app.text.SharedHelpers.putResultDouble(results, i, "olon", data, "OLON")

            app.text.SharedHelpers.putResultField(results, i, "eName", data, "ENAME")
            app.text.SharedHelpers.putResultDouble(results, i, "elat", data, "ELAT")
            app.text.SharedHelpers.putResultDouble(results, i, "elon", data, "ELON")

            app.text.SharedHelpers.putResultField(results, i, "iName", data, "INAME")
            app.text.SharedHelpers.putResultDouble(results, i, "ilat", data, "ILAT")
            app.text.SharedHelpers.putResultDouble(results, i, "ilon", data, "ILON")

            app.text.SharedHelpers.putResultField(results, i, "toHome", data, "TOHOME")


            // This stores the column under its own name, walkingMode. The WALKINGMODE key that
            // handleBookmarkClick reads is set further down, with a fallback.
            app.text.SharedHelpers.putResultField(results, i, "walkingMode", data, "walkingMode")

            app.text.SharedHelpers.putResultField(results, i, "oid", data, "OID")
            app.text.SharedHelpers.putResultField(results, i, "did", data, "DID")
            app.text.SharedHelpers.putResultField(results, i, "oft", data, "OFT")
            app.text.SharedHelpers.putResultField(results, i, "stopOid", data, "STOPOID")
            app.text.SharedHelpers.putResultField(results, i, "eft", data, "EFT")
            app.text.SharedHelpers.putResultField(results, i, "stopEid", data, "STOPEID")

            // Saved radius, or 200 when none is stored
            val radius = UiHelper.getResultField(i, "radius", results)!!
            // The !! on the line above throws if the radius column comes back null. Example: an
            // empty radius stores 200, and a stored "500" stores resultFieldInt's value for that
            // row.
            data.put("RADIUS", if (radius.length > 0) app.text.SharedHelpers.resultFieldInt(i, "radius", results) else 200)


            // Use the saved walkingMode or fall back to the default walking mode

            var walkingMode = Main.walkRoute
            // getResultField is called twice for the same column. An empty value keeps
            // Main.walkRoute, and a null value throws at the !!.
            if(UiHelper.getResultField(i,  "walkingMode", results)!!.length>0 ) {
                walkingMode = UiHelper.getResultField(i, "walkingMode", results)!!

            }
            data.put("WALKINGMODE", walkingMode)

            routeSearchBookmarks.add(ItemData("ROUTE_SEARCH", data))
        }
    }

    fun loadRouteBookmarks() {
        routeBookmarks.clear()
        // Routes come from e_bookmark_route, newest create_date first. Each row then needs one
        // more query against the transport database.
        val results = UiHelper.executeSql("SELECT * FROM e_bookmark_route ORDER BY create_date DESC", null)
        for (i in results.indices) {
            val data = JSONObject()
            app.text.SharedHelpers.putResultField(results, i, "id", data, "ID")
            // routeId stays a string because it is used both as the stored ROUTE_ID and as the
            // transport query parameter.
            val routeId = UiHelper.getResultField(i, "routeId", results)!!
            data.put("ROUTE_ID", routeId)
            app.text.SharedHelpers.putResultField(results, i, "routeName", data, "ROUTE_NAME")
            app.text.SharedHelpers.putResultField(results, i, "companyCode", data, "COMPANY_CODE")
            // parseInt throws NumberFormatException on an empty or non-numeric routeSeq, which
            // stops the whole load partway through.
            val routeSeq = Integer.parseInt(UiHelper.getResultField(i, "routeSeq", results)!!)
            data.put("ROUTE_SEQ", routeSeq)
            app.text.SharedHelpers.putResultField(results, i, "routeType", data, "ROUTE_TYPE")
            app.text.SharedHelpers.putResultField(results, i, "specialType", data, "SPECIAL_TYPE")

            // Look up the route's origin and destination from the transport DB to build a display string
            val routeQueryParams = arrayListOf<HashMap<Char, String>>(hashMapOf('l' to routeId))
            // The !! throws if the transport database is null. reloadAll and refreshByType call
            // this loader only after checking that the database is non-null and has a TROUTE
            // table.
            val transportDb1 = Main.transportDatabase!!
            // The column aliases share the prefixes LOC_START_ and LOC_END_, which
            // Helpers.queryConcat receives together with Main.languageCode.
            val routeDetails = UiHelper.executeSqlOnDb("SELECT LOC_START_NAMEE LOC_START_EN, LOC_START_NAMEC LOC_START_TC, LOC_START_NAMES LOC_START_SC, LOC_END_NAMEE LOC_END_EN, LOC_END_NAMEC LOC_END_TC, LOC_END_NAMES LOC_END_SC  FROM TROUTE WHERE ROUTE_ID=? LIMIT 1",routeQueryParams, transportDb1)

            // Because of LIMIT 1, the loop runs at most once. A route missing from TROUTE gets an
            // empty ORI_DEST.
            if (routeDetails.size > 0) {
                for (j in routeDetails.indices) {
                    // routeSeq 1 = outbound (origin → destination), otherwise reversed
                    if (routeSeq == 1) {
                        // Example: with start A and end B, routeSeq 1 stores "A - B", and any
                        // other seq such as 2 stores "B - A".
                        data.put("ORI_DEST",Helpers.queryConcat(j, "LOC_START_", Main.languageCode, routeDetails) + " - " + Helpers.queryConcat(j, "LOC_END_", Main.languageCode, routeDetails))

                    } else {

                        data.put("ORI_DEST",Helpers.queryConcat(j, "LOC_END_", Main.languageCode, routeDetails) + " - " + Helpers.queryConcat(j, "LOC_START_",Main.languageCode, routeDetails))

                    }
                }
            } else {
                data.put("ORI_DEST", "")
            }

            routeBookmarks.add(ItemData("ROUTE", data))
        }
    }

    fun loadRouteStopBookmarks() {
        routeStopBookmarks.clear()
        // Loads route stops newest create_date first. Each row needs up to three more queries: the
        // ETA push lookup, the destination and the stop name.
        val results = UiHelper.executeSql("SELECT * FROM e_bookmark_route_stop ORDER BY create_date DESC", null)

        val activity = this.activity
        for (i in results.indices) {
            val data = JSONObject()

            // Read and process basic fields from the query result
            val routeId = UiHelper.getResultField(i, "routeId", results)!!
            val routeName = app.text.SharedHelpers.checkedResultField(i, routeId, "routeName", results)
            val companyCode = UiHelper.getResultField(i, "companyCode", results)!!
            // parseInt throws on an empty or non-numeric routeSeq, which aborts the rest of the
            // load. The ETA requests and the refresh button are then not updated.
            val routeSeq = Integer.parseInt(UiHelper.getResultField(i, "routeSeq", results)!!)
            val stopId = UiHelper.getResultField(i, "stopID", results)!!
            val stopSeq = app.text.SharedHelpers.checkedResultField(i, stopId, "stopSeq", results)


            // The key joins route, company, seq, stop and stop seq with "||", for example
            // "12||MTR||1||345||7". It must match the code column of the mynews row for the lookup
            // below to find it.
            val key = "$routeId||$companyCode||$routeSeq||$stopId||$stopSeq"


            // Check if this stop has a pending "ETA Push" entry (its aux value, -1 = none)
            var etaPushType = -1
            // Only the first matching ETAPUSH row is read, and its aux value is stored as PUSHAUX.
            val pendingNotifications = UiHelper.executeSql("SELECT * FROM mynews WHERE type='ETAPUSH' AND code=? LIMIT 1", arrayListOf(hashMapOf('s' to key)))
            if (pendingNotifications.size > 0) {
                etaPushType = app.text.SharedHelpers.resultFieldInt(0, "aux", pendingNotifications)
            }

            // Build the output JSON object for this bookmark row
            app.text.SharedHelpers.putResultField(results, i, "id", data, "ID")
            // ROUTE_SEQ is stored as an Int. Code that reads it with getString, such as
            // handleBookmarkClick and fetchEtas, gets its text.
            data.put("ROUTE_ID", routeId)
            data.put("ROUTE_NAME", routeName)
            data.put("COMPANY_CODE", companyCode)
            data.put("ROUTE_SEQ", routeSeq)
            app.text.SharedHelpers.putResultField(results, i, "routeType", data, "ROUTE_TYPE")
            app.text.SharedHelpers.putResultField(results, i, "specialType", data, "SPECIAL_TYPE")
            data.put("FROM_STOP_ID", stopId)
            data.put("FROM_STOP_SEQ", stopSeq)
            // PUSHAUX stays -1 when no pending ETAPUSH row exists for this stop.
            data.put("PUSHAUX", etaPushType)
            app.text.SharedHelpers.putResultField(results, i, "toHome", data, "TOHOME")

            // MTR rows skip the transport lookup and get an empty DEST.
            if(companyCode=="MTR"){
                data.put("DEST", "")
            }else {
                // Look up the human-readable destination (DEST label) for this route
                val routeNameParam = arrayListOf<HashMap<Char, String>>(hashMapOf('l' to routeId))
                val transportDb2 = Main.transportDatabase!!

                val routeInfo = UiHelper.executeSqlOnDb("SELECT LOC_START_NAMEE LOC_START_EN, LOC_START_NAMEC LOC_START_TC, LOC_START_NAMES LOC_START_SC, LOC_END_NAMEE LOC_END_EN, LOC_END_NAMEC LOC_END_TC, LOC_END_NAMES LOC_END_SC ,DISTRICT FROM TROUTE WHERE ROUTE_ID=? LIMIT 1",routeNameParam,transportDb2)


                // Because of LIMIT 1, the loop runs at most once. A route missing from TROUTE gets
                // an empty DEST.
                if (routeInfo.size > 0) {
                    for (k in routeInfo.indices) {


                        // routeSeq 1 = outbound: destination is the route end; otherwise the route start

                        if (routeSeq == 1) {
                            // Example: for a route from A to B, seq 1 gives DEST "B" and seq 2
                            // gives DEST "A".
                            data.put("DEST", Helpers.queryConcat(k, "LOC_END_", Main.languageCode, routeInfo))
                        } else {
                            data.put("DEST", Helpers.queryConcat(k, "LOC_START_", Main.languageCode, routeInfo))
                        }

                    }
                } else {
                    data.put("DEST", "")
                }
            }

            // Look up the human-readable stop name; fall back to raw key string if not found
            val stopNameParams = arrayListOf<HashMap<Char, String>>(

                hashMapOf('l' to routeId), hashMapOf('l' to routeSeq.toString()),hashMapOf('l' to stopId))
            // The !! throws if the transport database is null. This runs for MTR rows as well,
            // because the stop-name lookup is outside the MTR check.
            val transportDb3 = Main.transportDatabase!!
            // The three parameters bind in list order to route, seq and stop, so reordering the
            // list would mismatch the placeholders. The join with TSTOP also selects LAT and LON,
            // but only the stop name is used.
            val stopNameResult =  UiHelper.executeSqlOnDb("SELECT rs.STOP_ID, rs.STOP_SEQ, rs.STOP_NAMEE STOP_NAME_EN, rs.STOP_NAMEC STOP_NAME_TC, rs.STOP_NAMES STOP_NAME_SC, s.LAT, s.LON FROM TRSTOP rs INNER JOIN TSTOP s ON rs.STOP_ID=s.STOP_ID  WHERE rs.ROUTE_ID=? AND rs.ROUTE_SEQ=? AND rs.STOP_ID=? LIMIT 1",stopNameParams,transportDb3)

            // Example fallback when no stop row matches: routeId 12, seq 1 and stop 345 give
            // "12||1||345".
            var stopName = routeId + "||" + routeSeq + "||" + stopId
            if (stopNameResult.size > 0) {
                // Only the first result row is read, which is the only one the query can return.
                stopName = Helpers.queryConcat(0, "STOP_NAME_", Main.languageCode, stopNameResult)
            }

            data.put("STOP_NAME", stopName)
            // ETA is reset to "-" on every reload, because each reload builds a fresh JSONObject
            // for every item.
            data.put("ETA", "-")
            // This is the same exception test that fetchEtas repeats. When it is true, fetchEtas
            // sends no EtaRequest for the item.
            data.put("etaException", MainActivity.checkEtaException("routeId", routeId) || MainActivity.checkEtaException("routeName", companyCode+"_"+routeName))

            routeStopBookmarks.add(ItemData("ROUTE_STOP", data))
            UiHelper.logDebug(">>>> ROUTE_STOP DATA =" + data)

        }

        // Create one EtaRequest wrapper per ROUTE_STOP item, keyed by route, seq and stop
        for (item in routeStopBookmarks) {

            // Build the unique key string used to identify this ETA request
            val etaKey = Helpers.concat3(item.data.getString("ROUTE_ID"), item.data.getString("ROUTE_SEQ"), item.data.getString("FROM_STOP_ID"))
            // Stops with the same route, seq and stop share one key, so they share one entry. A
            // reload replaces that entry with a new EtaRequest, and fetchEtas relies on it being
            // present.
            etaRequests[etaKey] = EtaRequest(activity, "myBookmarkView")
            SpecialEffectsUtils.logConcat("EtaRequest [mbmv] key: ", etaKey)
        }

        // Show the route stop refresh button only if there are ROUTE_STOP bookmarks
        if (results.size > 0) {
            // The choice depends on the row count of the query. INVISIBLE hides the route-stop
            // refresh button but keeps its layout space, unlike GONE.
            mainLayout.footerRow.visibility = View.VISIBLE
        } else {
            mainLayout.footerRow.visibility = View.INVISIBLE
        }
        // The adapter's ETA states start for each stop, as the car parks' and the home strip's do.
        routeStopAdapter.initItemStates()
    }

    fun loadCarParkBookmarks() {
        carParkBookmarks.clear()
        // Car parks come from Main.etDatabase, not the default database, and the !! throws if it
        // is null.
        val results = UiHelper.executeSqlOnDb("SELECT * FROM e_bookmark_carpark ORDER BY create_date DESC", null, Main.etDatabase!!)

        for (i in results.indices) {
            val data = JSONObject()
            // The parkid column is copied twice, into both ID and PARK_ID.
            app.text.SharedHelpers.putResultField(results, i, "parkid", data, "ID")
            app.text.SharedHelpers.putResultField(results, i, "name", data, "NAME")
            app.text.SharedHelpers.putResultField(results, i, "address", data, "ADDRESS")
            app.text.SharedHelpers.putResultField(results, i, "parkid", data, "PARK_ID")
            app.text.SharedHelpers.putResultField(results, i, "eparkid", data, "EPARK_ID")
            app.text.SharedHelpers.putResultField(results, i, "toHome", data, "TOHOME")
            app.text.SharedHelpers.putResultDouble(results, i, "lat", data, "LAT")
            app.text.SharedHelpers.putResultDouble(results, i, "lon", data, "LON")

            // Placeholder for the carpark image
            data.put("Img", "")


            // Only carparks with an eparkid start with an ETA placeholder
            val eParkIdResult = UiHelper.getResultField(i, "eparkid", results)!!
            // Example: eparkid "E1" gives ETA "-", and an empty eparkid gives ETA "". The !! above
            // throws if the column is null.
            if (eParkIdResult.length > 0) {
                data.put("ETA", "-")
            } else {
                data.put("ETA", "")
            }

            carParkBookmarks.add(ItemData("CARPARK", data))
        }

        // Show the carpark refresh button only if there are carpark bookmarks
        if (results.size > 0) {
            // headerRow is the car-park refresh button. INVISIBLE keeps its space when the table
            // is empty.
            mainLayout.headerRow.visibility = View.VISIBLE
        } else {
            mainLayout.headerRow.visibility = View.INVISIBLE
        }
        // The item states are built from the refilled list before refresh redraws it.
        carParkAdapter.initItemStates()
        carParkAdapter.refresh()
    }

    // ─────────────────────────────────────────────────────────────────
    //  REFRESH / RELOAD
    // ─────────────────────────────────────────────────────────────────
    fun reloadAll() {
        // Reload all bookmark lists from the database, then restart the periodic refresh
        loadLocationBookmarks()
        loadRouteSearchBookmarks()
        // Route stops and routes reload only when the transport database exists and has TROUTE.
        // Otherwise both lists keep their previous contents and ETA requests.
        if(Main.transportDatabase!=null) {
            if(UiHelper.tableExists("TROUTE",  Main.transportDatabase!!)) {
                loadRouteStopBookmarks()
                loadRouteBookmarks()
            }
        }
        loadCarParkBookmarks()
        // Runs after every loader so that the first fetches read the refilled lists and the new
        // etaRequests entries.
        startPeriodicRefresh()

        // All five adapters redraw after the periodic refresh has been started.
        locationAdapter.refresh()
        routeSearchAdapter.refresh()
        routeStopAdapter.refresh()
        routeAdapter.refresh()
        carParkAdapter.refresh()
    }

    /**
     * Reloads one section chosen by key, and any other key reloads nothing. Every call still ends
     * by refreshing all five adapters. For "routeStop" and "carPark", it also restarts live
     * updates: an AutoUpdateTimer with mode 2 or 0 when ETA refresh is enabled, otherwise a single
     * coroutine.
     */
    fun refreshByType(type: String) {
        val activity = this.activity
        when (type) {
            "location" -> {
                loadLocationBookmarks()
            }

            "routeSearch" -> {
                loadRouteSearchBookmarks()
            }

            "route" -> {
                if(Main.transportDatabase!=null) {
                    if(UiHelper.tableExists("TROUTE",  Main.transportDatabase!!)) {
                        // Routes reload only when the transport database exists and has TROUTE,
                        // which is the condition that loadRouteBookmarks needs.
                        loadRouteBookmarks()
                    }
                }
            }

            "routeStop" -> {
                if(Main.transportDatabase!=null) {
                    if(UiHelper.tableExists("TROUTE",  Main.transportDatabase!!)) {
                        loadRouteStopBookmarks()
                        // cancelScheduledUpdates is called before the new runnable is created, run
                        // and added to activity.autoUpdateRunnables.
                        activity.cancelScheduledUpdates()

                        if (Main.eTARefreshEnable) {
                            autoUpdateRunnable =
                                AutoUpdateTimer(this, 2).also { autoUpdateRunnable = it }
                            // The runnable runs once right away here, and only then is it
                            // registered with the activity.
                            autoUpdateRunnable.run()
                            activity.autoUpdateRunnables.add(autoUpdateRunnable)
                        } else {
                            // With ETA refresh disabled, SettingsSyncLambda runs once in the
                            // scope, and no runnable is registered.
                            scope.launch(block = SettingsSyncLambda(this))
                        }
                    }
                }
            }

            "carPark" -> {
                // Car parks are reloaded without a transport-database check, because they come
                // from Main.etDatabase.
                loadCarParkBookmarks()
                activity.cancelScheduledUpdates()

                if (Main.eTARefreshEnable) {
                    autoUpdateRunnable =
                        AutoUpdateTimer(this, 0).also { autoUpdateRunnable = it }
                    autoUpdateRunnable.run()
                    activity.autoUpdateRunnables.add(autoUpdateRunnable)
                } else {
                    // With ETA refresh disabled, the car-park reload runs once as a coroutine, and
                    // no runnable is registered.
                    scope.launch { CarParkReloadCoroutine(this@BookmarkView).invoke() }
                }

            }
        }

        locationAdapter.refresh()
        routeSearchAdapter.refresh()
        routeStopAdapter.refresh()
        routeAdapter.refresh()
        carParkAdapter.refresh()
    }

    /**
     * applyLabels reads every adapter's expanded flag, so this method still needs initView to have
     * run, despite the isInitialized checks below.
     */
    fun refreshAdapters() {
        applyLabels()
        applyColors()
        if (this::locationAdapter.isInitialized) locationAdapter.refresh()
        if (this::routeSearchAdapter.isInitialized) routeSearchAdapter.refresh()
        if (this::routeStopAdapter.isInitialized) routeStopAdapter.refresh()
        if (this::routeAdapter.isInitialized) routeAdapter.refresh()
        if (this::carParkAdapter.isInitialized) carParkAdapter.refresh()
    }

    // ─────────────────────────────────────────────────────────────────
    //  ETA  (periodic fetch + per-item API call)
    // ─────────────────────────────────────────────────────────────────

    fun startPeriodicRefresh() {
        // Uses mode 1, where refreshByType uses 2 for route stops and 0 for car parks. Earlier
        // scheduled updates are cancelled first.
        val mainActivity = activity
        mainActivity.cancelScheduledUpdates()

        if (Main.eTARefreshEnable) {
            // The runnable runs once right away and is then added to the activity's list.
            autoUpdateRunnable = AutoUpdateTimer(this, 1).also { autoUpdateRunnable = it }
            autoUpdateRunnable.run()
            mainActivity.autoUpdateRunnables.add(autoUpdateRunnable)


        } else {

            // With ETA refresh disabled, a car-park reload and FavouriteSyncLambda each run once,
            // and nothing repeats.
            scope.launch { CarParkReloadCoroutine(this@BookmarkView).invoke() }
            scope.launch(block = FavouriteSyncLambda(this))

        }
    }

    /**
     * Sends one getcarparkdetail3 request per shown car park. Example: one bookmark sends one
     * request, five bookmarks unexpanded send two, five expanded send five, and none send nothing.
     */
    fun fetchCarParkDetails() {
        // ── Call the getcarparkdetail3 API for the shown carpark bookmarks ────
        // Limit to first 2 when not expanded; show all when expanded.
        var maxItems = 2
        if (carParkBookmarks.size < 2) maxItems = carParkBookmarks.size
        else if (carParkExpanded) maxItems = carParkBookmarks.size

        for (j in 0 until maxItems) {
            // item.data points to the same underlying JSONObject — field writes are visible via carParkBookmarks
            val item = carParkBookmarks[j]
            // The handler below gets this same object, so whatever it writes into the data lands
            // on the list item the adapter shows.
            val item_data = item.data
            val parkId = item_data.getString("PARK_ID")

            val individualId = item_data.getString("EPARK_ID")
            UiHelper.logDebug("getcarparkdetail2 res data>>>> " + parkId + "||" + individualId)

            val param = JSONObject()
            param.put("lang", Main.languageCode)
            // individual_id carries PARK_ID. EPARK_ID is only logged above.
            param.put("individual_id", parkId)
            // Selected vacancy type, "P" by default
            val selectedType =  UiHelper.getSharedPreferencesStr2(activity,"CarParkViewSelectedType", "P")
            val carparkVacancyType = JSONArray()


            // Example: a stored "P" or "P_EV_MC" sends both types, while any other stored value is
            // sent alone in the array.
            if(selectedType=="P" || selectedType=="P_EV_MC") {
                carparkVacancyType.put("P")

                carparkVacancyType.put("P_EV_MC")
            } else {

                carparkVacancyType.put(selectedType)
            }

            param.put("carparkVacancyType", carparkVacancyType)
            // Request all EV chargers
            param.put("isShowAllEvCharger", "Y")

            // Mode 0 is used for car-park responses, and fetchEtas passes mode 1 for its getEta
            // responses.
            val handler = EtaResponseHandler(this, item_data, 0)

            // The requests are sent one after another in the loop, without waiting for replies, so
            // their responses may arrive in any order.
            ApiCaller.sendRequest(activity, Main.productionUrl, "getcarparkdetail3", param, handler)
        }
    }

    /**
     * Sends an ETA request for each shown route stop, using the same first-two or all rule as car
     * parks. It depends on loadRouteStopBookmarks having created an etaRequests entry for each
     * stop.
     */
    fun fetchEtas() {
        val activity = this.activity
        val items = routeStopBookmarks

        val maxItems = if (items.size < 2) items.size else if (routeStopExpanded) items.size else 2

        // The IntRef lets NearbyRouteAdapter and the loop below read the same count.
        val routeStopcount = Ref.IntRef().apply {
            element = maxItems
        }

        AnalyticsTracker.getInstance().log(NearbyRouteAdapter(routeStopcount, items).invoke())

        // Example: three stops unexpanded give element 2, so only indices 0 and 1 are requested.
        for (i in 0 until routeStopcount.element) {
            val item = items.get(i)
            val itemData = item.data
            val param = JSONObject().apply {
                put("lang", Main.languageCode)
                val data = JSONArray()
                val data1 = JSONObject().apply {
                    put("ROUTE_SEQ", Helpers.copyJsonField(itemData, "ROUTE_ID", this, "ROUTE_ID", "ROUTE_SEQ"))
                    put("FR_STOP_SEQ", itemData.getString("FROM_STOP_SEQ"))
                    put("TO_STOP_SEQ", "")
                    put("FR_STOP_ID", Helpers.copyJsonField(itemData, "COMPANY_CODE", this, "COMPANY_CODE", "FROM_STOP_ID"))
                    put("TO_STOP_ID", "")
                    put("FR_MTR_STOP_ID", "")
                    put("TO_MTR_STOP_ID", "")
                    put("CALL_FROM", "BOOKMARK")
                    put("ETA_ERROR_RETRY_COUNT", 0)
                }
                // Each request carries a one-element data array that describes a single stop.
                data.put(data1)
                put("data", data)
            }

            UiHelper.logDebug("ETA PARAM " + i + ">>>>>> " + param)

            // ETA_ERROR is reset to "N" on the list item before each request is sent.
            itemData.put("ETA_ERROR", "N")

            // This key is built the same way as in loadRouteStopBookmarks. If the two differ, the
            // lookup below finds nothing.
            val etaKeyOfETA = Helpers.concat3(itemData.getString("ROUTE_ID"), itemData.getString("ROUTE_SEQ"), itemData.getString("FROM_STOP_ID"))
            val routeId = itemData.getString("ROUTE_ID")
            val routeName = itemData.getString("ROUTE_NAME")
            val companyCode = itemData.getString("COMPANY_CODE")
            val checkEtaException = MainActivity.checkEtaException("routeId", routeId) || MainActivity.checkEtaException("routeName", companyCode + "_" + routeName)


            // Main.useEtaRequest chooses the per-stop EtaRequest path or a direct getEta call.
            // Only the EtaRequest path skips stops whose etaException test is true.
            if (Main.useEtaRequest) {
                if(!checkEtaException) {
                    // The !! throws NullPointerException when no entry exists for this key, for
                    // example if fetchEtas runs before the stops were loaded.
                    val etaRequest = etaRequests[etaKeyOfETA]!!
                    val companyCode = itemData.getString("COMPANY_CODE")

                    EtaRequest.sendRequest(
                        etaRequest,
                        param,
                        companyCode,
                        itemData
                    )
                }

            } else {
                ApiCaller.sendRequest(
                    activity,
                    Main.stagingUrlD,
                    "getEta",
                    param,
                    EtaResponseHandler(this, itemData, 1)
                )
                // The loading overlay is shown once for every getEta request sent on this path.
                activity.loadingHolder.show(activity.getString(R.string.general_loading))
            }
        }
    }


// ─────────────────────────────────────────────────────────────────

    // ════════════════════════════════════════════════════════════
//  THEME
// ════════════════════════════════════════════════════════════
    fun applyLabels() {
        // Sets the header title, the section titles and the show-all or show-less labels from
        // string resources, then styles them. It reads every adapter's expanded flag, so it needs
        // initView first.
        val mainActivity: MainActivity = activity

        headerView.setHeaderLabel(mainActivity.getString(R.string.general_my_bookmark))
        headerView.refreshLayout()

        // The generic binding fields map to the sections by cast: dividerOne is the location
        // title, dividerFive route search, dividerSeven route stop and dividerThree route.
        // subtitleText is the car-park title.
        val locationLabel = mainLayout.dividerOne as TextView
        val routeSearchLabel = mainLayout.dividerFive as TextView
        val routeStopLabel = mainLayout.dividerSeven as TextView
        val routeLabel = mainLayout.dividerThree as TextView

        locationLabel.text = mainActivity.getString(R.string.my_bookmark_location)
        routeSearchLabel.text = mainActivity.getString(R.string.my_bookmark_route_search)
        routeStopLabel.text = mainActivity.getString(R.string.my_bookmark_route_stop)
        routeLabel.text = mainActivity.getString(R.string.my_bookmark_route)
        mainLayout.subtitleText.text = mainActivity.getString(R.string.my_bookmark_carpark)


        val locationMoreLabel = mainLayout.dividerTwo as TextView
        // Example: an expanded location adapter shows the show-less text, and a collapsed one
        // shows show-all. The route-search, route-stop, route and car-park labels below follow the
        // same rule.
        if (locationAdapter.expanded) locationMoreLabel.text =
            mainActivity.getString(R.string.my_bookmark_show_less)
        else locationMoreLabel.text = mainActivity.getString(R.string.my_bookmark_show_all)


        val routeSearchMoreLabel = mainLayout.dividerSix as TextView
        if (routeSearchAdapter.expanded) routeSearchMoreLabel.text =
            mainActivity.getString(R.string.my_bookmark_show_less)
        else routeSearchMoreLabel.text = mainActivity.getString(R.string.my_bookmark_show_all)

        val routeStopMoreLabel = mainLayout.dividerEight as TextView
        if (routeStopAdapter.expanded) routeStopMoreLabel.text =
            mainActivity.getString(R.string.my_bookmark_show_less)
        else routeStopMoreLabel.text = mainActivity.getString(R.string.my_bookmark_show_all)


        val routeMoreLabel = mainLayout.dividerFour as TextView
        if (routeAdapter.expanded) routeMoreLabel.text =
            mainActivity.getString(R.string.my_bookmark_show_less)
        else routeMoreLabel.text = mainActivity.getString(R.string.my_bookmark_show_all)


        // titleText serves as the car-park show-all label, paired with subtitleText as that
        // section's title.
        if (carParkAdapter.expanded) mainLayout.titleText.text =
            mainActivity.getString(R.string.my_bookmark_show_less)
        else mainLayout.titleText.text = mainActivity.getString(R.string.my_bookmark_show_all)


        // Section titles get the large font size and show-all labels the normal size. The
        // remaining arguments are identical for every label.
        UiHelper.applyTextStyleDefaults(locationLabel, R.dimen.font_size_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(locationMoreLabel, R.dimen.font_size_normal, 6, activity, null, null, 112)

        UiHelper.applyTextStyleDefaults(routeSearchLabel, R.dimen.font_size_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(routeSearchMoreLabel, R.dimen.font_size_normal, 6, activity, null, null, 112)

        UiHelper.applyTextStyleDefaults(routeStopLabel, R.dimen.font_size_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(routeStopMoreLabel, R.dimen.font_size_normal, 6, activity, null, null, 112)

        UiHelper.applyTextStyleDefaults(routeLabel, R.dimen.font_size_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(routeMoreLabel, R.dimen.font_size_normal, 6, activity, null, null, 112)

        UiHelper.applyTextStyleDefaults(mainLayout.subtitleText, R.dimen.font_size_large, 6, activity, null, null, 112)
        UiHelper.applyTextStyleDefaults(mainLayout.titleText, R.dimen.font_size_normal, 6, activity, null, null, 112)


        // Bold is applied after applyTextStyleDefaults, so it stays in effect whatever typeface
        // that call set.
        locationLabel.setTypeface(null, Typeface.BOLD)
        routeSearchLabel.setTypeface(null, Typeface.BOLD)
        routeStopLabel.setTypeface(null, Typeface.BOLD)
        routeLabel.setTypeface(null, Typeface.BOLD)
        mainLayout.subtitleText.setTypeface(null, Typeface.BOLD)


        // Each description is built from the label's current text, so it must come after the texts
        // above are set. Otherwise it would announce the previous state.
        locationMoreLabel.contentDescription =
            locationMoreLabel.text.toString() + mainActivity.getString(R.string.talkback_button)
        routeSearchMoreLabel.contentDescription =
            routeSearchMoreLabel.text.toString() + mainActivity.getString(R.string.talkback_button)
        routeStopMoreLabel.contentDescription =
            routeStopMoreLabel.text.toString() + mainActivity.getString(R.string.talkback_button)
        routeMoreLabel.contentDescription =
            routeMoreLabel.text.toString() + mainActivity.getString(R.string.talkback_button)
        // The car-park label gets its description through SpecialEffectsUtils, built from the same
        // text and suffix.
        SpecialEffectsUtils.setDescription(mainLayout.titleText.text, mainActivity.getString(R.string.talkback_button), mainLayout.titleText)


    }

    fun applyColors() {
        val mainActivity = activity
        // Theme colour 3 is used for the root background and colour 6 for the two icons.
        mainLayout.actionRow.setBackgroundColor(UiHelper.getThemeColor(mainActivity, 3))
        mainLayout.iconEnd.setColorFilter(UiHelper.getThemeColor(mainActivity, 6))
        mainLayout.iconStart.setColorFilter(UiHelper.getThemeColor(mainActivity, 6))
    }

// ════════════════════════════════════════════════════════════
//  INITIALIZE VIEW
// ════════════════════════════════════════════════════════════

    fun initView(fromView: String) {
        // Prepares the header, the five adapters and list layouts, the click listeners, then
        // labels and colours. applyLabels comes last because it reads the adapters created here.
        this.fromView = fromView
        val mainActivity = activity
        headerView.showBackButton(true)
        headerView.setContentView(LinearLayout(mainActivity))
        // Code 0 of ControllerClickListener belongs to the header's left button.
        headerView.setLeftButton(ControllerClickListener(this, 0), R.drawable.bottom_home, true, true, 81)
        headerView.setLeftPanelVisibility(true, false)

        // bodyRow is cleared before the header is added, so calling initView again does not stack
        // a second header.
        mainLayout.bodyRow.removeAllViews()
        mainLayout.bodyRow.addView(headerView.getHeaderView())

        // The ListSelectionLambda codes are 0 for location, 1 for route search, 2 for route stop,
        // 3 for route and 4 for car park. Note that the route adapter gets 3 and the route stop
        // adapter gets 2.
        this.locationAdapter = BookmarkAdapter(mainActivity, locationBookmarks, ListSelectionLambda(this,0))
        // containerTwo, containerFour, containerThree, containerFive and containerOne hold the
        // location, route-search, route, route-stop and carpark lists.
        val rv1 = mainLayout.containerTwo as RecyclerView
        rv1.setAdapter(locationAdapter)
        rv1.setLayoutManager(LinearLayoutManager(mainActivity, RecyclerView.VERTICAL, false))

        this.routeSearchAdapter = BookmarkAdapter(mainActivity, routeSearchBookmarks, ListSelectionLambda(this,1))
        val rv2 = mainLayout.containerFour as RecyclerView
        rv2.setAdapter(routeSearchAdapter)
        rv2.setLayoutManager(LinearLayoutManager(mainActivity, RecyclerView.VERTICAL, false))


        this.routeAdapter = BookmarkAdapter(mainActivity, routeBookmarks, ListSelectionLambda(this,3))
        val rv3 = mainLayout.containerThree as RecyclerView
        rv3.setAdapter(routeAdapter)
        rv3.setLayoutManager(LinearLayoutManager(mainActivity, RecyclerView.VERTICAL, false))

        // The route-stop refresh button is announced as the refresh string plus the button suffix.
        mainLayout.footerRow.setContentDescription(mainActivity.getString(R.string.general_refresh) + mainActivity.getString(R.string.talkback_button))

        this.routeStopAdapter = BookmarkAdapter(mainActivity, routeStopBookmarks, ListSelectionLambda(this,2))
        val rv4 = mainLayout.containerFive as RecyclerView
        rv4.setAdapter(routeStopAdapter)
        rv4.setLayoutManager(LinearLayoutManager(mainActivity, RecyclerView.VERTICAL, false))

        this.carParkAdapter = BookmarkAdapter(mainActivity, carParkBookmarks, ListSelectionLambda(this,4))
        val rv5 = mainLayout.containerOne as RecyclerView
        rv5.setAdapter(carParkAdapter)
        rv5.setLayoutManager(LinearLayoutManager(mainActivity, RecyclerView.VERTICAL, false))
        // The car-park refresh button, headerRow, gets the same kind of description as footerRow.
        Helpers.setContentDescription(mainActivity.getString(R.string.general_refresh), mainActivity.getString(R.string.talkback_button), mainLayout.headerRow)

        // Show all / show less labels of each section
        val e1 = ControllerClickListener(this,1)
        // Codes 1 to 5 are the show-all labels, in the order location, route search, route stop,
        // route and car park.
        mainLayout.dividerTwo.setOnClickListener(e1)
        val e2 = ControllerClickListener(this,2)
        mainLayout.dividerSix.setOnClickListener(e2)

        val e3 = ControllerClickListener(this,3)
        mainLayout.dividerEight.setOnClickListener(e3)

        val e4 = ControllerClickListener(this,4)
        mainLayout.dividerFour.setOnClickListener(e4)


        val e5 = ControllerClickListener(this,5)
        mainLayout.titleText.setOnClickListener(e5)

        // Refresh buttons of the route stop and carpark sections
        val e6 = ControllerClickListener(this,6)
        // Codes 6 and 7 are the route-stop refresh button and the car-park refresh button.
        mainLayout.footerRow.setOnClickListener(e6)

        val e7 = ControllerClickListener(this,7)
        mainLayout.headerRow.setOnClickListener(e7)

        applyLabels()
        applyColors()

        // The listener is added on every initView call, with code 14 and this view.
        mainLayout.actionRow.addOnAttachStateChangeListener(com.google.android.material.textfield.DetachListener(14, this))


    }

    /**
     * The bookmarked live traffic list (camera snapshots, speed panels, journey times) of the
     * bookmark page: TaggedClickListener 5 re-renders it for LiveTrafficView.currentMode after
     * deleting one of those bookmarks. Inferred: LiveTrafficView is the tree's list of these three
     * bookmark kinds (it reads the same tables): the one the real-time page shows.
     */
    val bookmarkList: app.tordato.LiveTrafficView get() = activity.liveTrafficConditionsView.liveTrafficView
}
