package app.click

import app.ui2.MultiCallback
import app.ui2.TransportListAdapter
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.binding.DualListBinding
import webcast.ResponseHandler
import app.ui4.HeaderController
import java.text.Collator
import java.util.Locale
import kotlin.jvm.internal.Ref
import app.text.SharedHelpers
import app.util2.UiHelper
import app.recycler.RecyclerViewUtils

/**
 * Handles the layout and logic for the LRT Route Views.
 *
 * This class manages the UI for two modes: displaying a list of all LRT routes
 * and displaying the specific stops for a selected LRT route.
 *
 * @param context The application's main activity, which provides access to the
 * UI, system services, and other components.
 */
class LrtRouteView(
    val context: MainActivity
) {

    /**
     * Kotlin runs init blocks and property initialisers in declaration order, so the theme colours
     * are looked up before the layout below is inflated.
     */
    init {
        // Look up the theme colours for the current theme and mode.
        UiHelper.themeColors(
            Main.currentTheme,
            Main.currentMode
        )
    }

    // Inflate the parent layout container.
    private val layoutView: View = LayoutInflater.from(context).inflate(R.layout.lrt_route_view, null, false)

    // Bind the Views.
    val mainLayout = DualListBinding.bind(layoutView)

    /**
     * Each adapter stays null until its show method runs, which is why refreshViews uses safe
     * calls.
     */
    private var routeAdapter: TransportListAdapter? = null
    private var stopAdapter: TransportListAdapter? = null

    /** Stores details of the currently selected LRT route (or "ALL"). */
    lateinit var routeStopData: RouteStopInfo

    /** List to hold all items (routes or stops). */
    val items = ArrayList<Any>()

    /** The current language column for stop names (EN, SC, TC). */
    private var stopNameColumn: String = ""

    /** Internal tag for tracking the current screen state. */
    private var screenName: String = ""

    /** Header controller. */
    private val headerView: HeaderController = HeaderController(context)

    /**
     * Reloads the stop list for the currently selected route.
     */
    fun reloadRouteStops() {
        // This needs an earlier showRouteStops call. Reading the lateinit routeStopData before
        // that throws UninitializedPropertyAccessException.
        showRouteStops(routeStopData)
    }

    /**
     * Fetches and displays all stops for a given LRT route.
     * @param data The details of the route whose stops are to be shown.
     */
    fun showRouteStops(data: RouteStopInfo) {
        this.routeStopData = data
        // 0 is View.VISIBLE.
        mainLayout.lrtRouteListView2.visibility = 0 // Make the stop list visible

        // Clear existing items.
        items.clear()
        val nearbyStops = ArrayList<Map<Char, String?>>()
        val queryResults: ArrayList<HashMap<String, String>>

        // Check if we should show all LRT stops.
        if (data.routeId == "ALL") {

            // Query stops for ALL LRT routes
            queryResults = UiHelper.runQuery(
                "SELECT B.ROUTE_ID, B.ROUTE_SEQ, B.STOP_SEQ, B.STOP_ID, B.$stopNameColumn NAME, C.LAT, C.LON, A.ROUTE_TYPE, B.$stopNameColumn  FROM TROUTE A, TRSTOP B, TSTOP C WHERE A.ROUTE_TYPE=6 AND A.ROUTE_ID=B.ROUTE_ID AND B.STOP_ID=C.STOP_ID GROUP BY B.$stopNameColumn ORDER BY B.STOP_ID",
                null,
                Main.transportDatabase!!
            )

            // The "ALL" query groups by stop name, so a stop shared by several routes is listed
            // once.
            headerView.setHeaderLabel(context.getText(R.string.pt_all_routes_2).toString())
        } else {
            // Show stops for a specific route (e.g., bi-directional).

            UiHelper.runQuery("DROP TABLE if EXISTS TT1", null, Main.transportDatabase!!)
            // Temporary tables last as long as the database connection, so both are dropped before
            // being recreated on each call. The steps below merge both directions and list each
            // stop once. If direction 1 is A, B, C and direction 2 is C, D, A, then TT2 holds only
            // D and the final list is A, B, C, D, with direction 1 first by ROUTE_SEQ.
            UiHelper.runQuery("DROP TABLE if EXISTS TT2", null, Main.transportDatabase!!)

            // Stops of direction 1
            UiHelper.runQuery(
                "CREATE TEMPORARY TABLE TT1 AS SELECT B.ROUTE_ID, B.ROUTE_SEQ, B.STOP_SEQ, B.STOP_ID, B.$stopNameColumn NAME, C.LAT, C.LON, A.ROUTE_TYPE FROM TROUTE A, TRSTOP B, TSTOP C WHERE A.ROUTE_TYPE=6 AND B.ROUTE_SEQ=1 AND A.ROUTE_ID=? AND A.ROUTE_ID=B.ROUTE_ID AND B.STOP_ID=C.STOP_ID GROUP BY B.STOP_ID",
                arrayListOf(hashMapOf('l' to data.routeId.toString())),
                Main.transportDatabase!!
            )

            // Stops of direction 2 that are not in direction 1
            UiHelper.runQuery(
                "CREATE TEMPORARY TABLE TT2 AS SELECT STOP_ID FROM TRSTOP WHERE ROUTE_ID=? AND ROUTE_SEQ=2 AND STOP_ID NOT IN (SELECT STOP_ID FROM TT1)",
                arrayListOf(hashMapOf('l' to data.routeId.toString())),
                Main.transportDatabase!!
            )

            // Add those direction 2 stops to the direction 1 stops
            UiHelper.runQuery(
                "INSERT INTO TT1 SELECT B.ROUTE_ID, B.ROUTE_SEQ, B.STOP_SEQ, B.STOP_ID, B.$stopNameColumn NAME, C.LAT, C.LON, A.ROUTE_TYPE FROM TROUTE A,TRSTOP B, TSTOP C WHERE A.ROUTE_TYPE=6 AND ROUTE_SEQ=2 AND A.ROUTE_ID=? AND A.ROUTE_ID=B.ROUTE_ID AND B.STOP_ID=C.STOP_ID AND C.STOP_ID IN (SELECT STOP_ID FROM TT2) GROUP BY B.STOP_ID",
                arrayListOf(hashMapOf('l' to data.routeId.toString())),
                Main.transportDatabase!!
            )

            // Get combined list sorted by sequence
            queryResults = UiHelper.runQuery("SELECT * FROM TT1 ORDER BY ROUTE_SEQ, STOP_SEQ", null, Main.transportDatabase!!)

            headerView.setLabelWithCompany(data.name, data.companyCode)
            Main.selectedRouteName = data.name
        }

        // Process results and build the final RouteStopInfo list.
        for (i in queryResults.indices) {
            val routeId = UiHelper.getResultField(i, "ROUTE_ID", queryResults)!!
            val stopName = SharedHelpers.checkedResultField(i, routeId, "NAME", queryResults)
            val routeType = UiHelper.getResultField(i, "ROUTE_TYPE", queryResults)!!
            val stopId = SharedHelpers.checkedResultField(i, routeType, "STOP_ID", queryResults)
            UiHelper.log("stopNameee $stopName")
            items.add(RouteStopInfo(routeId, "", stopName, routeType, stopId))
        }

        // If "ALL" routes, sort by Taiwan standard collation (for Chinese characters).
        if (data.routeId == "ALL") {
            val collatorRef = Ref.ObjectRef<Collator>()
            collatorRef.element = Collator.getInstance(Locale.TAIWAN)
            // Only the "ALL" list is re-sorted with a Taiwan-locale collator. A single route keeps
            // the ROUTE_SEQ, STOP_SEQ order from its query.
            items.sortWith(CollatorComparator(0, collatorRef))
        }

        // getScreenName returns this tag. showRouteList sets "lrtRoutelist" instead.
        screenName = "lrtRouteStoplist"

        val onBackClick = BackClickHandler(this, 1)

        headerView.setLeftButton(onBackClick, R.drawable.back, false, true, 81)
        HeaderController.resetHeaderLayout(headerView)

        // Create and set the adapter for the stop list.
        stopAdapter = TransportListAdapter(context, items, MultiCallback(15, this, data))
        // The route list is emptied and hidden while the stop list is shown.
        mainLayout.lrtRouteListView1.removeAllViews()
        mainLayout.lrtRouteListView1.visibility = View.GONE

        // Set the adapter for the second (stop) RecyclerView.
        mainLayout.lrtRouteListView2.setAdapter(stopAdapter)
        RecyclerViewUtils.setUpRecyclerView(mainLayout.lrtRouteListView2, 1)
    }

    /**
     * Returns the internal screen tag.
     */
    fun getScreenName(): String {
        return screenName
    }

    /**
     * Returns the root layout of this view.
     */
    fun getRouteLayout(): LinearLayout {
        SharedHelpers.setLinearLayoutSize(-1, -1, mainLayout.lrtRouteLayout)
        return mainLayout.lrtRouteLayout
    }

    /**
     * Sets the default background for the route list layout.
     */
    fun showRouteLayout() {
        UiHelper.setDefaultBackground(mainLayout.lrtRouteLayout, 3, context)
    }

    /**
     * Forces UI update on visible lists and header.
     */
    fun refreshViews() {
        showRouteLayout()

        headerView.refreshLayout()

        routeAdapter?.notifyDataSetChanged()
        stopAdapter?.notifyDataSetChanged()

        // The LRT ETA panel (made by a stop tap) is restyled too, once it has been made.
        if (context.isLrtEtaViewInitialized()) {
            context.lrtEtaView.styleViews()
        }
    }

    /**
     * Shows the list of all available LRT routes.
     */
    fun showRouteList() {
        // Clear existing items.
        items.clear()

        mainLayout.lrtRouteListView1.visibility = 0
        // 8 is View.GONE.
        mainLayout.lrtRouteListView2.visibility = 8

        // Remove all views from the RecyclerViews.
        mainLayout.lrtRouteListView1.removeAllViews()
        mainLayout.lrtRouteListView2.removeAllViews()

        // Determine column name based on language.
        if (Main.languageCode == "EN") {
            // stopNameColumn is set only here and is put straight into the showRouteStops SQL, so
            // showRouteList must run first. Any other language code keeps the previous column.
            stopNameColumn = "STOP_NAMEE"
        } else if (Main.languageCode == "SC") {
            stopNameColumn = "STOP_NAMES"
        } else if (Main.languageCode == "TC") {
            stopNameColumn = "STOP_NAMEC"
        }

        HeaderController.showBackButton(headerView, false, 3)

        screenName = "lrtRoutelist"
        val onBackClick = BackClickHandler(this, 0)

        headerView.setHeaderLabel(context.getText(R.string.transport_route_with_eta).toString())
        headerView.setContentView( LinearLayout(context))
        
        headerView.setLeftButton(onBackClick, R.drawable.back, false, true, 81)
        HeaderController.resetHeaderLayout(headerView)

        val rightLayout: LinearLayout = mainLayout.lrtRouteHeaderView
        rightLayout.removeAllViews()
        // The container is emptied first so the header view, which may still be attached from an
        // earlier call, can be added again without an already-has-parent error.
        rightLayout.addView(headerView.getHeaderView())

        // The CAST orders route numbers numerically, so 61 comes before 505, where text order
        // would put "505" first.
        val queryResults = UiHelper.runQuery(
            "SELECT ROUTE_ID,COMPANY_CODE,ROUTE_NAMEC,ROUTE_TYPE FROM TROUTE WHERE ROUTE_TYPE=6 ORDER BY ROUTE_PREFIX, CAST(ROUTE_NUMBER AS INTEGER), ROUTE_SUFFIX, SPECIAL_TYPE"

            , null,
            Main.transportDatabase!!
        )

        // Add the special "All LRT Routes" item at the top.
        val element = RouteStopInfo("ALL", "LRT", "", "6", "")
        // The "ALL" entry is always first in the list. showRouteStops treats routeId "ALL" as
        // every LRT stop.
        items.add(element)

        for (i in queryResults.indices) {
            val routeId = UiHelper.getResultField(i, "ROUTE_ID", queryResults)!!
            val companyCode = SharedHelpers.checkedResultField(i, routeId, "COMPANY_CODE", queryResults)
            val routeName = UiHelper.getResultField(i, "ROUTE_NAMEC", queryResults)!!
            val routeType = SharedHelpers.checkedResultField(i, routeName, "ROUTE_TYPE", queryResults)
            items.add(RouteStopInfo(routeId, companyCode, routeName, routeType, ""))
        }

        // Create and set the adapter for the route list.
        val multiCallback = ResponseHandler(5, this)

        routeAdapter = TransportListAdapter(context, items, multiCallback, 0.toByte())
        mainLayout.lrtRouteListView1.setAdapter(routeAdapter)

        // Set layout manager to arrange items vertically (default Linear).
        val layoutManager = LinearLayoutManager(context)
        mainLayout.lrtRouteListView1.setLayoutManager(layoutManager)

        showRouteLayout()

        refreshViews()
    }

}
