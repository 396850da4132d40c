/*
 * Turns one point-to-point route search result into its detail page: up to three travel legs with
 * their stops, the walks around them, line status remarks, ETAs and map markers and lines.
 * setupClickListeners must run first, since resetData and setData use the layers and view it
 * creates. setData spreads the result's ROUTES over per-leg slots (0 to 2) and walking slots (0
 * from the origin, 1 and 2 between legs, 3 to the destination), then posts the detail request.
 * Once routeDetailArray holds the legs' stops, buildStopLists fills stop lists and markers and
 * requests a walk route per slot. showResults draws once every slot has reported, and onEtaResult
 * later adds each leg's ETA.
 */
package app.routesearch

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.bookmark2.SwitchRunnable
import app.eta.EtaFormatter
import app.eta.EtaRequest
import geo.LatLng
import app.map.marker.BitmapOverlay
import app.map.marker.LineLayer
import app.map.marker.Polyline
import app.map.marker.Marker
import app.map.marker.Overlay
import app.map.marker.TextMarker
import app.map2.MapOverlayController
import app.model2.MtrEtaData
import app.model2.MapMarker
import app.model2.AccessInfo
import app.mtr.MtrLegEta
import app.net.ApiCaller
import app.tasks.RouteSearchRequestRunnable
import app.ui2.BackgroundTask2
import app.ui4.ExpandViewController
import app.ui4.HeaderController
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RouteSearchP2PDetailPresenter(main: MainActivity) : ExpandViewController(main) {
    /**
     * Alias of activity; buildStopLists reads resource strings and the origin and destination
     * coordinates through it.
     */
    val context: MainActivity get() = activity

    var searchText = ""

    var headerController = HeaderController(main)
    val mapOverlayController = MapOverlayController(main)

    /**
     * Per company code, an array of resource ids indexed by a small number. setData reads
     * positions 4 and 5 and the leg's SPECIAL_TYPE only after UiHelper.checkTransport accepts that
     * position for the code. The !! there throws if the code has no entry.
     */
    val transportIconMap = UiHelper.cache

    /**
     * Theme colours are read once, when the presenter is built, so later changes to Main.themeMode
     * or Main.colorMode do not reach this list. setData's border calls read them afresh.
     */
    val legColors = UiHelper.themeColors(Main.themeMode, Main.colorMode)

    /**
     * Pixels per dp, used to size bitmaps and padding: at density 2.0 the 18 dp stop icons become
     * 36 px squares.
     */
    val displayDensity = main.resources.displayMetrics.density

    /**
     * Boarding points in leg order, as {lat, lng} objects. setData rebuilds them and sends the
     * array as "getOnLocs". getOnLocsMap keys the same objects by leg index for buildStopLists,
     * which takes each leg's first stop position from there.
     */
    var getOnLocs = JSONArray()
    val getOnLocsMap = HashMap<Int, JSONObject>()
    /**
     * One lower-case summary object per route, in leg order. It goes out as "routes", gives
     * loadRouteLines each leg's route_type and is handed to bindRouteDetail.
     */
    var routesSummary = JSONArray()
    /**
     * Alighting points, built like getOnLocs; getOffLocsMap gives buildStopLists each leg's last
     * stop position.
     */
    var getOffLocs = JSONArray()
    val getOffLocsMap = HashMap<Int, JSONObject>()
    /**
     * COMPANY_CODE of each route in leg order. buildStopLists picks the MTR branch or the general
     * branch per leg from it, and requestWalkRoute uses it as compCode at the ends of each walk.
     */
    val companyList = ArrayList<String>()

    /**
     * One entry per leg. buildStopLists overwrites it for each stop it reads, so each entry ends
     * up holding that leg's last stop name.
     */
    val stopNameList = arrayListOf("", "", "")
    /**
     * TOTAL_IMPED as text, set by setData and shown through bindRouteDetail.
     */
    var totalImpedance = ""
    /**
     * "$" followed by PRICE as a double, e.g. 12.5 gives "$12.5" and 10 gives "$10.0"; it is empty
     * when IS_HIDE_PRICE is true.
     */
    var priceText = ""

    init {
        RelativeLayout(main)
    }

    val walkIcon = ImageView(main)

    /**
     * Numbered stop markers of leg 1, drawn as TextMarkers over an 18 dp circle. The three leg
     * groups share the overlay type "p2p_stop" and differ only by bitmap. buildStopLists adds to
     * the markers list through an ArrayList<Marker> cast, and resetData clears it.
     */
    val leg1MarkerGroup = BitmapOverlay(
        "p2p_stop",
        Bitmap.createScaledBitmap(
            BitmapFactory.decodeResource(main.resources, R.drawable.leg1_seq_circle),
            (18 * displayDensity).toInt(), (18 * displayDensity).toInt(), true
        ),
        ArrayList()
    )
    val leg2MarkerGroup = BitmapOverlay(
        "p2p_stop",
        Bitmap.createScaledBitmap(
            BitmapFactory.decodeResource(main.resources, R.drawable.leg2_seq_circle),
            (18 * displayDensity).toInt(), (18 * displayDensity).toInt(), true
        ),
        ArrayList()
    )
    val leg3MarkerGroup = BitmapOverlay(
        "p2p_stop",
        Bitmap.createScaledBitmap(
            BitmapFactory.decodeResource(main.resources, R.drawable.leg3_seq_circle),
            (18 * displayDensity).toInt(), (18 * displayDensity).toInt(), true
        ),
        ArrayList()
    )
    /**
     * The three leg groups indexed by leg number, which is how buildStopLists and
     * mergeInterchangeMarkers address them.
     */
    val legMarkerGroups = arrayListOf<BitmapOverlay>(
        leg1MarkerGroup,
        leg2MarkerGroup,
        leg3MarkerGroup
    )

    /**
     * Holds the two labels, e.g. "A5" and "B1", that buildStopLists puts at the stop where leg 1
     * hands over to leg 2. mergeInterchangeMarkers(1) clears it when the two legs' end and start
     * positions differ.
     */
    val interchangeMarkerGroup1 = BitmapOverlay(
        "p2p_stop",
        Bitmap.createScaledBitmap(
            BitmapFactory.decodeResource(main.resources, R.drawable.stop_interchange1),
            (18 * displayDensity).toInt(), (18 * displayDensity).toInt(), true
        ),
        ArrayList()
    )
    /**
     * The same for the hand-over from leg 2 to leg 3, checked by mergeInterchangeMarkers(2).
     */
    val interchangeMarkerGroup2 = BitmapOverlay(
        "p2p_stop",
        Bitmap.createScaledBitmap(
            BitmapFactory.decodeResource(main.resources, R.drawable.stop_interchange2),
            (18 * displayDensity).toInt(), (18 * displayDensity).toInt(), true
        ),
        ArrayList()
    )
    /**
     * Inflated with no parent, so the layout root's layout_ attributes are not applied until the
     * view is given parameters.
     */
    val incidentsView = inflater.inflate(R.layout.incidents_view, null) as LinearLayout

    val incidentLines = ArrayList<Any?>()

    /**
     * Four stop lists, cleared in setData and passed to bindRouteDetail as legStopGroups.
     */
    val leg1Stops = ArrayList<AccessInfo>()
    val leg2Stops = ArrayList<AccessInfo>()
    val leg3Stops = ArrayList<AccessInfo>()
    val leg4Stops = ArrayList<AccessInfo>()

    val legStopGroups = arrayListOf<ArrayList<AccessInfo>>(
        leg1Stops,
        leg2Stops,
        leg3Stops,
        leg4Stops
    )

    /**
     * Display data for the four walking slots: 0 runs from the origin to the first boarding stop,
     * 1 and 2 run between legs, and 3 runs from the last alighting stop to the destination.
     * setData writes each "Name".
     */
    val walkInfoList = arrayListOf<HashMap<String, Any>>(
        hashMapOf<String, Any>("Name" to "", "Distance" to ""),
        hashMapOf<String, Any>("Name" to "", "Distance" to ""),
        hashMapOf<String, Any>("Name" to "", "Distance" to ""),
        hashMapOf<String, Any>("Name" to "", "Distance" to ""),
    )
    val walkLineStops = ArrayList<Any?>()

    /**
     * Polyline lists behind the four walking line layers, indexed like the walking slots;
     * resetData clears them.
     */
    val walkLine1Points = ArrayList<Polyline>()
    val walkLine2Points = ArrayList<Polyline>()
    val walkLine3Points = ArrayList<Polyline>()
    val walkLineDestPoints = ArrayList<Polyline>()

    val walkLineGroups = arrayListOf<ArrayList<Polyline>>(
        walkLine1Points,
        walkLine2Points,
        walkLine3Points,
        walkLineDestPoints
    )

    /**
     * All four walking layers start hidden.
     */
    val walkLine1 = app.map.marker.LineLayer(
        type = "walking_line_1",
        lines = walkLine1Points,
        visible = false
    )

    val walkLine2 = LineLayer(
        type = "walking_line_2",
        lines = walkLine2Points,
        visible = false
    )

    val walkLine3 = LineLayer(
        type = "walking_line_3",
        lines = walkLine3Points,
        visible = false
    )

    val walkLineDest = LineLayer(
        type = "walking_line_dest",
        lines = walkLineDestPoints,
        visible = false
    )

    /**
     * Keyed by leg index. setData stores ROUTE_ID as a string here and loadRouteLines copies it
     * into its request; the next three maps work the same way.
     */
    val routeIdByLeg = HashMap<Any?, Any?>()

    val routeSeqByLeg = HashMap<Any?, Any?>()

    val fromStopSeqByLeg = HashMap<Any?, Any?>()

    val toStopSeqByLeg = HashMap<Any?, Any?>()

    init {
        ArrayList<Any?>()
    }

    /**
     * Polyline lists behind the three route line layers. resetData leaves them alone, and
     * loadRouteLines clears them only when it asks for new lines. It treats all three being empty
     * as nothing loaded yet.
     */
    val routeLinePoints1 = ArrayList<Polyline>()
    val routeLinePoints2 = ArrayList<Polyline>()
    val routeLinePoints3 = ArrayList<Polyline>()

    val routeLineGroups = arrayListOf<ArrayList<Polyline>>(
        routeLinePoints1,
        routeLinePoints2,
        routeLinePoints3
    )

    /**
     * Route line layers start hidden; loadRouteLines hides them again when route lines are
     * switched off.
     */
    val routeLine1 = LineLayer(
        type = "route_line_1",
        lines = routeLinePoints1,
        visible = false
    )

    val routeLine2 = LineLayer(
        type = "route_line_2",
        lines = routeLinePoints2,
        visible = false
    )

    val routeLine3 = LineLayer(
        type = "route_line_3",
        lines = routeLinePoints3,
        visible = false
    )


    /**
     * Filled by buildStopLists and cleared by resetData. MTR entries take the list's current size
     * as their index. Other entries take the stop's position, or a fixed 1 and 2 in the collapsed
     * list.
     */
    val etaLeg1Points = ArrayList<MapMarker>()
    val etaLeg1Markers = ArrayList<MapMarker>()

    val etaLeg2Points = ArrayList<MapMarker>()
    val etaLeg2Markers = ArrayList<MapMarker>()

    val etaLeg3Points = ArrayList<MapMarker>()
    val etaLeg3Markers = ArrayList<MapMarker>()

    // Collapsed stop lists, one per leg
    val legMarkerLists = arrayListOf<ArrayList<MapMarker>>(
        etaLeg1Points,
        etaLeg2Points,
        etaLeg3Points
    )

    // Expanded stop lists, one per leg
    val legStopItemLists = arrayListOf<ArrayList<MapMarker>>(
        etaLeg1Markers,
        etaLeg2Markers,
        etaLeg3Markers
    )


    /**
     * Per-leg display data: Img is a resource id or 0, Time is the ETA text cleared before each
     * stop-list build, and CompanyCode and SpecialType are copied from the route. setData adds
     * Name, URL, RouteName and btnInfo.
     */
    val legInfoList = arrayListOf<HashMap<String, Any>>(
        hashMapOf<String, Any>(
            "Img" to 0,
            "Time" to "",
            "CompanyCode" to "",
            "SpecialType" to 0,
            "url" to ""
        ),
        hashMapOf<String, Any>(
            "Img" to 0,
            "Time" to "",
            "CompanyCode" to "",
            "SpecialType" to 0,
            "url" to ""
        ),
        hashMapOf<String, Any>(
            "Img" to 0,
            "Time" to "",
            "CompanyCode" to "",
            "SpecialType" to 0,
            "url" to ""
        )
    )

    /**
     * Index of the first route whose COMPANY_CODE is MTR, or -1. Only that leg's stops feed
     * requestMtrRouteDetail, and only its ETA views are cleared in buildStopLists.
     */
    var mtrLegIndex = -1

    /**
     * Status entries per RAIL_LINE_CODE, each an array of objects with COLOR, DESC and URL that
     * buildStopLists turns into remark views; resetData empties it.
     */
    val mtrLineStatusMap = LinkedHashMap<String, JSONArray>()

    /**
     * Status array per stop id in string form, attached to each MTR stop entry; an id with no
     * entry gets an empty array.
     */
    val mtrStopStatusMap = LinkedHashMap<String, JSONArray>()

    /**
     * Line codes whose remarks were already added during the current buildStopLists run, so a line
     * seen at several stops gets its remarks once.
     */
    val mtrCompanyLines = ArrayList<String>()

    /**
     * Index of the first LRT route, or -1; requestLrtRouteDetail reads this leg.
     */
    var lrtLegIndex = -1

    val lrtStatusMap = LinkedHashMap<String, JSONArray>()

    val lrtLines = ArrayList<Any?>()
    val uiHandler = Handler(Looper.getMainLooper())

    val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * "Y" makes requestWalkRoute skip the walk from the origin; any other value requests it.
     * hideWalkFromDest does the same for the walk to the destination.
     */
    var hideWalkToOrigin = "N"

    var hideWalkFromDest = "N"

    /**
     * One speech text per leg, with brackets and slashes removed by buildStopLists.
     */
    val speechScripts = ArrayList<String>()

    /**
     * One EtaRequest per leg, keyed by ROUTE_ID, ROUTE_SEQ and FR_STOP_ID written one after
     * another. A later leg with the same key replaces the earlier entry.
     */
    val etaRequests = HashMap<String, EtaRequest>()

    /**
     * The result object last passed to setData.
     */
    var p2pSearchResultData = JSONObject()
    var hasPendingUpdate = false
    var isFirstSearch = true

    /**
     * Route line switch states at the last route line request; loadRouteLines reloads lines when
     * either differs from the current Main value.
     */
    var lastSearchHasMtr = Main.routeLineType1Enabled

    var lastSearchHasLrt = Main.routeLineType2Enabled

    /**
     * Stop ids sent as "avoid" with every walk route request while the list is not empty.
     */
    var avoidStopIds = ArrayList<Int>()
    /**
     * Which sub-line of the MTR leg requestMtrRouteDetail is filling, from 0 to 3. It advances at
     * each interchange, and only resetData sets it back to 0.
     */
    var mtrStopStatusIndex = 0

    var isLoading = false

    var startMarkerBitmap: Bitmap? = null
    var endMarkerBitmap: Bitmap? = null
    var onMarkerBitmap: Bitmap? = null
    var offMarkerBitmap: Bitmap? = null
    var onFMarkerBitmap: Bitmap? = null
    var offFMarkerBitmap: Bitmap? = null

    /**
     * Created in setupClickListeners; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var routeSearchP2PContentView: RouteSearchP2pDetailView
    var routeSearchDetailView: SwitchRunnable? = null

    /**
     * The result's ROUTES, stored by setData; routeDetailArray is set through the routes property
     * and holds the legs with their STOPS.
     */
    lateinit var routeArray: JSONArray
    lateinit var routeDetailArray: JSONArray
    /**
     * Stop ids ("o" and "e") for the four walking slots. routeNameHashMap holds FR_NM and TO_NM
     * for the three legs.
     */
    lateinit var routeIDHashMap: ArrayList<HashMap<String, String>>
    lateinit var routeNameHashMap: ArrayList<HashMap<String, String>>
    /**
     * Origin, destination and boarding/alighting layers, all built in setupClickListeners.
     */
    lateinit var startMarkerList: Overlay
    lateinit var endMarkerList: Overlay
    lateinit var onMarkerList: Overlay
    lateinit var offMarkerList: Overlay
    lateinit var onFMarkerList: Overlay
    lateinit var offFMarkerList: Overlay
    /**
     * Created by requestMtrRouteDetail. buildStopLists reads it when a leg is MTR, so that call
     * must come first.
     */
    lateinit var mtrEtaData: MtrEtaData

    /**
     * Four walking slots of oLat, oLon, eLat and eLon; resetData builds them and setData fills in
     * the stop ends. walkNameHashMap holds the start and end names ("o", "e") of the same slots.
     */
    lateinit var walkListHashMap: ArrayList<HashMap<String, Double>>
    lateinit var walkNameHashMap: ArrayList<HashMap<String, String>>

    lateinit var walk1HashMap: HashMap<String, Double>
    lateinit var walk2HashMap: HashMap<String, Double>
    lateinit var walk3HashMap: HashMap<String, Double>
    lateinit var walkDestHashMap: HashMap<String, Double>
    lateinit var walkName1: HashMap<String, String>
    lateinit var walkName2: HashMap<String, String>
    lateinit var walkName3: HashMap<String, String>
    lateinit var walkNameDest: HashMap<String, String>

    /**
     * Sets the page up before a result is shown (as the route search page's navigateFrom does):
     * its map, its content view and the origin, destination and boarding/alighting marker layers,
     * then the slots of the page (map, header, detail).
     */
    override fun setupClickListeners() {
        // Set before setupMapView, which receives it as the view name.
        viewName = "routeSearchP2PDetailView"
        mapOverlayController.setupMapView(viewName)
        routeSearchP2PContentView = RouteSearchP2pDetailView(activity)
        // Each layer's icon is decoded and scaled to 80 by 80 with filtering, and its marker list
        // starts empty.
        fun layer(type: String, icon: Int) = Overlay(type, app.text.SharedHelpers.decodeScaledBitmap(activity, icon, 80, 80, true), ArrayList())
        startMarkerList = layer("origin", R.drawable.direction_ori_3x)
        endMarkerList = layer("destination", R.drawable.direction_dest_2x)
        onMarkerList = layer("p2p_on", R.drawable.marker_boarding_1)
        offMarkerList = layer("p2p_off", R.drawable.marker_alight_1)
        onFMarkerList = layer("p2p_on_f", R.drawable.marker_boarding_2)
        offFMarkerList = layer("p2p_off_f", R.drawable.marker_alight_2)
        // resetData clears the six layers just built and creates the lateinit slot maps that
        // setData clears, so it cannot move above the layer assignments.
        resetData()
        super.setupClickListeners()
        // Puts the map, header and content view into this page's MAIN, HEADER and EXPAND slots.
        attachViewToSlot(mapOverlayController.getMainLayout(), "MAIN")
        attachViewToSlot(headerController.getHeaderView(), "HEADER")
        attachViewToSlot(routeSearchP2PContentView.binding.rootView as android.view.ViewGroup, "EXPAND")
    }

    fun getView(): LinearLayout {
        UiHelper.logDebug("[rsp2pdv] getView")
        // Refreshes the map language and header label each time the view is fetched.
        updateHeader()
        // -1 is MATCH_PARENT for both width and height.
        mainLayout.expandViewLinearView.layoutParams = LinearLayout.LayoutParams(-1, -1)
        return mainLayout.expandViewLinearView
    }

    @Throws(JSONException::class)
    fun buildStopLists() {
        // Cleared on each run so that remarks and speech scripts are not duplicated when
        // buildStopLists runs again.
        mtrCompanyLines.clear()
        lrtLines.clear()
        speechScripts.clear()
        UiHelper.logDebug("ROUTE SEARCH P2P GO DATA")
        UiHelper.logDebug("[stop marker] p2pSearchResultData $p2pSearchResultData")
        UiHelper.logDebug("[stop marker] getOnLocsMap $getOnLocsMap")
        UiHelper.logDebug("[stop marker] getOffLocsMap $getOffLocsMap")
        // One pass per leg of the detail; a fourth leg leaves targetView unassigned and throws at
        // removeAllViews.
        val legCount = routeDetailArray.length()
        // Label of the previous general leg's last stop, e.g. "A7"; "0" means there is none, and
        // every MTR stop sets it back to "0".
        var lastStopLabel = "0"
        // Id of the previous MTR stop. It carries across legs, and a repeated id marks an
        // interchange.
        var lastStopId = 0
        for (leg in 0 until legCount) {
            val routeObject = routeDetailArray.getJSONObject(leg)
            val stops = routeObject.getJSONArray("STOPS")
            // Letter put in front of stop numbers: A, B and C for legs 0, 1 and 2.
            var legLabel = "A"
            lateinit var targetView: LinearLayout
            when (leg) {
                0 -> {
                    targetView = mainLayout.expandViewLinearView.findViewById<View>(
                        R.id.route_search_p2p_detail_info_leg1_remarks_view
                    ) as LinearLayout
                }

                1 -> {
                    targetView = mainLayout.expandViewLinearView.findViewById<View>(
                        R.id.route_search_p2p_detail_info_leg2_remarks_view
                    ) as LinearLayout
                    legLabel = "B"
                }

                2 -> {
                    targetView = mainLayout.expandViewLinearView.findViewById<View>(
                        R.id.route_search_p2p_detail_info_leg3_remarks_view
                    ) as LinearLayout
                    legLabel = "C"
                }
            }
            // Remarks are rebuilt from scratch on each run.
            targetView.removeAllViews()
            // getString throws JSONException if a leg lacks SPEECH_SCRIPT.
            speechScripts.add(
                routeObject.getString("SPEECH_SCRIPT").replace("(", "").replace(")", "").replace("/", "")
            )
            val stopCountInLeg = stops.length()
            var lastIsWalk = "N"
            // stopCount numbers the shown MTR stops and middleStopCount counts stops folded into
            // the next summary row. interchangeCount chooses which mtrEtaData indices an
            // interchange sets. lastLineColor starts as "FFFFFF" as the first stop's previous-line
            // colour.
            var stopCount = 0
            var middleStopCount = 0
            var interchangeCount = 1
            var lastLineColor = "FFFFFF"
            for (i in 0 until stopCountInLeg) {
                val stop = stops.getJSONObject(i)
                stop.getInt("STOP_SEQ")
                stop.getString("ROUTE_NM")
                val stopName = stop.getString("STOP_NM")
                stopNameList[leg] = stopName
                val stopId = stop.getInt("STOP_ID")
                // First and last stops use the boarding / alighting locations of the leg
                val lat: Double? = if (i == 0) {
                    getOnLocsMap[leg]?.getDouble("lat")
                } else if (i != stops.length() - 1) {
                    stop.getDouble("LAT")
                } else {
                    getOffLocsMap[leg]?.getDouble("lat")
                }
                val lng: Double? = if (i == 0) {
                    getOnLocsMap[leg]?.getDouble("lng")
                } else if (i != stops.length() - 1) {
                    stop.getDouble("LNG")
                } else {
                    getOffLocsMap[leg]?.getDouble("lng")
                }
                UiHelper.logDebug("COMPANY LIST >>>> $companyList")
                if (leg < 3) {
                    // Any code but MTR takes the general branch, where stop numbers follow the
                    // stop's position; the MTR branch numbers its stops itself.
                    if (companyList[leg] != "MTR") {
                        stopCount++
                        UiHelper.logDebug(
                            "Result Route stop >>>> $leg||$i||$stopName||$stopId||$lat||$lng"
                        )
                        companyList[leg] == "LRT"
                        // A missing boarding or alighting position makes lat or lng null. The stop
                        // then adds no marker or list entry, though stopCount has already counted
                        // it.
                        if (lat != null && lng != null) {
                            if (i == 0) {
                                // The previous general leg ended at a labelled stop, so both
                                // labels, e.g. "A7" and "B1", go to the interchange group for this
                                // hand-over. Only legs 1 and 2 have such a group.
                                if (lastStopLabel != "0") {
                                    if (leg == 1) {
                                        (interchangeMarkerGroup1.markers as ArrayList<Marker>).add(
                                            TextMarker(lat, lng, stopName, "", lastStopLabel)
                                        )
                                        (interchangeMarkerGroup1.markers as ArrayList<Marker>).add(
                                            TextMarker(lat, lng, stopName, "", legLabel + (i + 1))
                                        )
                                    } else if (leg == 2) {
                                        (interchangeMarkerGroup2.markers as ArrayList<Marker>).add(
                                            TextMarker(lat, lng, stopName, "", lastStopLabel)
                                        )
                                        (interchangeMarkerGroup2.markers as ArrayList<Marker>).add(
                                            TextMarker(lat, lng, stopName, "", legLabel + (i + 1))
                                        )
                                    }
                                }
                                // First stop, marked 'O' in both lists with the same label, e.g.
                                // "B1.<name>".
                                val seq = i + 1
                                (legMarkerGroups[leg].markers as ArrayList<Marker>).add(
                                    TextMarker(lat, lng, stopName, "", legLabel + seq)
                                )
                                legStopItemLists[leg].add(
                                    MapMarker(i, "", 'O', legLabel + seq + "." + stopName, lat, lng, stopId.toString())
                                )
                                legMarkerLists[leg].add(
                                    MapMarker(i, "", 'O', legLabel + seq + "." + stopName, lat, lng, stopId.toString())
                                )
                            } else if (i == stops.length() - 1) {
                                // Last stop: the expanded list gets it as 'D' with the stop id.
                                // The collapsed list gets a summary row and then the destination
                                // row, which has no id.
                                val seq = i + 1
                                legStopItemLists[leg].add(
                                    MapMarker(i, "", 'D', legLabel + seq + "." + stopName, lat, lng, stopId.toString())
                                )
                                // Two stops leave none in between, so the summary row uses the
                                // one-stop string.
                                if (stops.length() - 2 == 0) {
                                    legMarkerLists[leg].add(
                                        MapMarker(1, "", 'S', context.getString(R.string.route_search_stop_one_stop))
                                    )
                                } else {
                                    // E.g. 6 stops give "(4 " + middle-stop string + ")" between
                                    // the first and last rows.
                                    legMarkerLists[leg].add(
                                        MapMarker(
                                            1, "", 'S',
                                            "(" + (stops.length() - 2) + " " +
                                                    context.getString(R.string.route_search_stop_middle_stop) + ")"
                                        )
                                    )
                                }
                                legMarkerLists[leg].add(
                                    MapMarker(2, "", 'D', legLabel + seq + "." + stopName, lat, lng)
                                )
                                (legMarkerGroups[leg].markers as ArrayList<Marker>).add(
                                    TextMarker(lat, lng, stopName, "", legLabel + seq)
                                )
                                if (routeDetailArray.length() != 0) {
                                    // Kept for the next leg's interchange markers.
                                    lastStopLabel = legLabel + seq
                                }
                            } else {
                                // Middle stops go only to the expanded list and the map; the
                                // collapsed list stands for them with its summary row.
                                val seq = i + 1
                                legStopItemLists[leg].add(
                                    MapMarker(i, "", 'S', legLabel + seq + "." + stopName, lat, lng, stopId.toString())
                                )
                                (legMarkerGroups[leg].markers as ArrayList<Marker>).add(
                                    TextMarker(lat, lng, stopName, "", legLabel + seq)
                                )
                            }
                        }
                    } else if (companyList[leg] == "MTR") {
                        UiHelper.logDebug("MTR STOP OBJECT =$stop")
                        // Line name in the current language, picked by adding Main.languageCode to
                        // the key.
                        val railLine = stop.getString("RAIL_LINE_" + Main.languageCode)
                        val railColor = stop.getString("RAIL_LINE_COLOR")
                        val railCode = stop.getString("RAIL_LINE_CODE")
                        // "Y" marks a stop reached on foot within the MTR leg; it decides the 'W'
                        // rows here and becomes lastIsWalk for the next stop.
                        val mtrIsWalk = stop.getString("MTR_IS_WALK")
                        val stopStatusArray: JSONArray = if (mtrStopStatusMap.containsKey(stopId.toString())) {
                            mtrStopStatusMap[stopId.toString()]!!
                        } else {
                            JSONArray()
                        }
                        UiHelper.logDebug("MTR STOP LINE STATUS =$leg||$mtrLineStatusMap")
                        // Show each line's service status once
                        if (mtrLineStatusMap.containsKey(railCode) && !mtrCompanyLines.contains(railCode)) {
                            // Remarks land in this leg's remark view, in the order of the status
                            // array.
                            mtrCompanyLines.add(railCode)
                            val statusCount = mtrLineStatusMap[railCode]!!.length()
                            for (j in 0 until statusCount) {
                                val status = mtrLineStatusMap[railCode]!!.getJSONObject(j)
                                val color = status.getString("COLOR")
                                val desc = status.getString("DESC")
                                val url = status.getString("URL")
                                targetView.addView(createRemarkView(desc, color, url))
                            }
                        }
                        // Drops fixed prefix and suffix strings from the stop name for TC, SC and
                        // EN, e.g. "MTR X Station" becomes "X"; other language codes keep the full
                        // name.
                        val stopLabel = when (Main.languageCode) {
                            "TC" -> stopName.replace("\u6e2f\u9435", "").replace("\u7ad9", "")
                            "SC" -> stopName.replace("\u6e2f\u94c1", "").replace("\u7ad9", "")
                            "EN" -> stopName.replace("MTR ", "").replace(" Station", "")
                            else -> stopName
                        }
                        if (lat != null && lng != null) {
                            if (i == 0) {
                                // The MTR leg's first row uses the route's FR_NM rather than the
                                // stop name; the !! throws if that slot lacks "o".
                                val originName = routeNameHashMap[leg]["o"]!!
                                // MTR numbering starts at 1 here and rises with each shown stop.
                                // Besides the numbered marker, the first stop also gets the
                                // boarding ON marker below.
                                stopCount++
                                if (mtrIsWalk == "Y") {
                                    legStopItemLists[leg].add(
                                        MapMarker(
                                            legStopItemLists[leg].size, "MTR", 'W',
                                            legLabel + stopCount + "." + originName, lat, lng,
                                            "", "", "DOT", "", stopStatusArray
                                        )
                                    )
                                    legMarkerLists[leg].add(
                                        MapMarker(
                                            legMarkerLists[leg].size, "MTR", 'W',
                                            legLabel + stopCount + "." + originName, lat, lng,
                                            "", "", "DOT", "", stopStatusArray
                                        )
                                    )
                                } else {
                                    legStopItemLists[leg].add(
                                        MapMarker(
                                            legStopItemLists[leg].size, "MTR", 'O',
                                            legLabel + stopCount + "." + originName, lat, lng,
                                            stopId.toString(), lastLineColor, railColor, "", stopStatusArray
                                        )
                                    )
                                    legMarkerLists[leg].add(
                                        MapMarker(
                                            legMarkerLists[leg].size, "MTR", 'O',
                                            legLabel + stopCount + "." + originName, lat, lng,
                                            stopId.toString(), lastLineColor, railColor, "", stopStatusArray
                                        )
                                    )
                                }
                                UiHelper.logDebug("PSP WALK CNT 0>>>> 0")
                                (legMarkerGroups[leg].markers as ArrayList<Marker>).add(
                                    TextMarker(lat, lng, stopName, "", legLabel + stopCount)
                                )
                                (onMarkerList.markers as ArrayList<Marker>).add(
                                    Marker("ON", lat, lng, LatLng(0.0, 0.0))
                                )
                            } else if (i == stops.length() - 1) {
                                // The end row uses the route's TO_NM, and the stop gets the
                                // alighting OFF marker below.
                                val endName = routeNameHashMap[leg]["e"]!!
                                stopCount++
                                if (lastIsWalk == "Y") {
                                    // The previous stop was reached on foot, so a walk-to row
                                    // comes before the destination row, both "DOT" styled.
                                    legMarkerLists[leg].add(
                                        MapMarker(
                                            legMarkerLists[leg].size, "MTR", 'S',
                                            context.getString(R.string.route_search_walk_to), 0.0, 0.0,
                                            stopId.toString(), "DOT", "DOT"
                                        )
                                    )
                                    legMarkerLists[leg].add(
                                        MapMarker(
                                            legMarkerLists[leg].size, "MTR", 'D',
                                            legLabel + stopCount + "." + endName, lat, lng,
                                            stopId.toString(), "DOT", "", "", stopStatusArray
                                        )
                                    )
                                    legStopItemLists[leg].add(
                                        MapMarker(
                                            legStopItemLists[leg].size, "MTR", 'D',
                                            legLabel + stopCount + "." + endName, lat, lng,
                                            stopId.toString(), "DOT", "DOT", "", stopStatusArray
                                        )
                                    )
                                } else {
                                    // A middleStopCount of 0 gives the one-stop string; 3 gives
                                    // "(3 " + middle-stop string + ")".
                                    val middleText = if (middleStopCount == 0) {
                                        context.getString(R.string.route_search_stop_one_stop)
                                    } else {
                                        "(" + middleStopCount + " " +
                                                context.getString(R.string.route_search_stop_middle_stop) + ")"
                                    }
                                    legMarkerLists[leg].add(
                                        MapMarker(
                                            legMarkerLists[leg].size, "MTR", 'S', middleText, 0.0, 0.0,
                                            stopId.toString(), lastLineColor, lastLineColor, "", stopStatusArray
                                        )
                                    )
                                    legMarkerLists[leg].add(
                                        MapMarker(
                                            legMarkerLists[leg].size, "MTR", 'D',
                                            legLabel + stopCount + "." + endName, lat, lng,
                                            stopId.toString(), lastLineColor, railColor, "", stopStatusArray
                                        )
                                    )
                                    legStopItemLists[leg].add(
                                        MapMarker(
                                            legStopItemLists[leg].size, "MTR", 'D',
                                            legLabel + stopCount + "." + endName, lat, lng,
                                            stopId.toString(), lastLineColor, railColor, "", stopStatusArray
                                        )
                                    )
                                }
                                (legMarkerGroups[leg].markers as ArrayList<Marker>).add(
                                    TextMarker(lat, lng, stopName, "", legLabel + stopCount)
                                )
                                (offMarkerList.markers as ArrayList<Marker>).add(
                                    Marker("OFF", lat, lng, LatLng(0.0, 0.0))
                                )
                            } else {
                                if (lastStopId == stopId) {
                                    // Same station listed twice in a row: an interchange between lines
                                    UiHelper.logDebug("midstop lastStopID == stop_ID " + lastLineColor + ", " + railColor)
                                    // The previous stop had the same id, so the last expanded row,
                                    // the one for that stop, is dropped and replaced below by a
                                    // 'C' interchange row.
                                    legStopItemLists[leg].removeAt(legStopItemLists[leg].size - 1)
                                    UiHelper.logDebug("PSP WALK CNT ELSE>>>> 0")
                                    // Takes back the count that a plain middle row added for this
                                    // station.
                                    middleStopCount--
                                    val middleText = if (middleStopCount == 0) {
                                        context.getString(R.string.route_search_stop_one_stop)
                                    } else {
                                        "(" + middleStopCount + " " +
                                                context.getString(R.string.route_search_stop_middle_stop) + ")"
                                    }
                                    legMarkerLists[leg].add(
                                        MapMarker(
                                            legMarkerLists[leg].size, "MTR", 'S', middleText, 0.0, 0.0,
                                            stopId.toString(), lastLineColor, lastLineColor
                                        )
                                    )
                                    // stopCount does not advance here, so the 'C' row reuses the
                                    // last number, e.g. "A4", with the new line's name in
                                    // brackets.
                                    legMarkerLists[leg].add(
                                        MapMarker(
                                            legMarkerLists[leg].size, "MTR", 'C',
                                            legLabel + stopCount + "." + stopLabel + "(" + railLine + ")", lat, lng,
                                            stopId.toString(), lastLineColor, railColor, "", stopStatusArray
                                        )
                                    )
                                    legStopItemLists[leg].add(
                                        MapMarker(
                                            legStopItemLists[leg].size, "MTR", 'C',
                                            legLabel + stopCount + "." + stopLabel + "(" + railLine + ")", lat, lng,
                                            stopId.toString(), lastLineColor, railColor, "", stopStatusArray
                                        )
                                    )
                                    // The first interchange records where leg 2's ETA rows sit in
                                    // each list, and the second where leg 3's sit; later ones
                                    // record nothing.
                                    if (interchangeCount == 1) {
                                        mtrEtaData.leg2CollapsedIndex = legMarkerLists[leg].size - 1
                                        mtrEtaData.leg2ExpandedIndex = legStopItemLists[leg].size - 1
                                    } else if (interchangeCount == 2) {
                                        mtrEtaData.leg3CollapsedIndex = legMarkerLists[leg].size - 1
                                        mtrEtaData.leg3ExpandedIndex = legStopItemLists[leg].size - 1
                                    }
                                    interchangeCount++
                                    middleStopCount = 0
                                } else if (mtrIsWalk == "Y") {
                                    // A stop reached on foot closes the current run with a summary
                                    // row. It becomes a 'W' row in the collapsed list but a 'D'
                                    // row in the expanded list.
                                    stopCount++
                                    val middleText = if (middleStopCount == 0) {
                                        context.getString(R.string.route_search_stop_one_stop)
                                    } else {
                                        "(" + middleStopCount + " " +
                                                context.getString(R.string.route_search_stop_middle_stop) + ")"
                                    }
                                    legMarkerLists[leg].add(
                                        MapMarker(
                                            legMarkerLists[leg].size, "MTR", 'S', middleText, 0.0, 0.0,
                                            stopId.toString(), lastLineColor, lastLineColor
                                        )
                                    )
                                    legMarkerLists[leg].add(
                                        MapMarker(
                                            legMarkerLists[leg].size, "MTR", 'W',
                                            legLabel + stopCount + "." + stopLabel + "(" + railLine + ")", lat, lng,
                                            stopId.toString(), lastLineColor, "DOT", "", stopStatusArray
                                        )
                                    )
                                    legStopItemLists[leg].add(
                                        MapMarker(
                                            legStopItemLists[leg].size, "MTR", 'D',
                                            legLabel + stopCount + "." + stopLabel + "(" + railLine + ")", lat, lng,
                                            stopId.toString(), lastLineColor, "DOT", "", stopStatusArray
                                        )
                                    )
                                    middleStopCount = 0
                                } else if (lastIsWalk != "Y") {
                                    // A plain middle stop: expanded list only, counted toward the
                                    // next summary row.
                                    stopCount++
                                    legStopItemLists[leg].add(
                                        MapMarker(
                                            legStopItemLists[leg].size, "MTR", 'S',
                                            legLabel + stopCount + "." + stopLabel + "(" + railLine + ")", lat, lng,
                                            stopId.toString(), lastLineColor, railColor, "", stopStatusArray
                                        )
                                    )
                                    middleStopCount++
                                } else {
                                    // First stop after a walk: a change row and then an 'O' row
                                    // start the next stretch, with "DOT" in place of the previous
                                    // colour.
                                    stopCount++
                                    legMarkerLists[leg].add(
                                        MapMarker(
                                            legMarkerLists[leg].size, "MTR", 'S',
                                            context.getString(R.string.route_search_mtr_change), 0.0, 0.0,
                                            "DOT", "DOT", "DOT"
                                        )
                                    )
                                    legStopItemLists[leg].add(
                                        MapMarker(
                                            legStopItemLists[leg].size, "MTR", 'S',
                                            context.getString(R.string.route_search_mtr_change), 0.0, 0.0,
                                            "DOT", "DOT", "DOT"
                                        )
                                    )
                                    legMarkerLists[leg].add(
                                        MapMarker(
                                            legMarkerLists[leg].size, "MTR", 'O',
                                            legLabel + stopCount + "." + stopLabel + "(" + railLine + ")", lat, lng,
                                            stopId.toString(), "DOT", railColor, "", stopStatusArray
                                        )
                                    )
                                    legStopItemLists[leg].add(
                                        MapMarker(
                                            legStopItemLists[leg].size, "MTR", 'O',
                                            legLabel + stopCount + "." + stopLabel + "(" + railLine + ")", lat, lng,
                                            stopId.toString(), "DOT", railColor, "", stopStatusArray
                                        )
                                    )
                                    middleStopCount = 0
                                }
                                (legMarkerGroups[leg].markers as ArrayList<Marker>).add(
                                    TextMarker(lat, lng, stopName, "", legLabel + stopCount)
                                )
                            }
                        }
                        // Remembered for the next stop of this leg; lastStopId also carries into
                        // the next leg.
                        lastIsWalk = mtrIsWalk
                        lastLineColor = railColor
                        lastStopId = stopId
                        // MTR legs leave no label for the next leg's interchange markers.
                        lastStopLabel = "0"
                    }
                }
            }
        }
        (startMarkerList.markers as ArrayList<Marker>).add(
            Marker("ORI", context.originLat, context.originLon, LatLng(0.0, 0.0))
        )
        (endMarkerList.markers as ArrayList<Marker>).add(
            Marker("DEST", context.destLat, context.destLon, LatLng(0.0, 0.0))
        )
        // Clears all three legs' ETA text before new answers arrive.
        legInfoList[0]["Time"] = ""
        legInfoList[1]["Time"] = ""
        legInfoList[2]["Time"] = ""
        if (mtrLegIndex >= 0) {
            UiHelper.logDebug(
                "MTR DATA 1>>>> " + mtrEtaData.leg1_eta.fromStopSeq + "||" + mtrEtaData.leg1_eta.fromStopId +
                        "||" + mtrEtaData.leg1_eta.toStopSeq + "||" + mtrEtaData.leg1_eta.toStopId
            )
            UiHelper.logDebug(
                "MTR DATA 2>>>> " + mtrEtaData.leg2_eta.fromStopSeq + "||" + mtrEtaData.leg2_eta.fromStopId +
                        "||" + mtrEtaData.leg2_eta.toStopSeq + "||" + mtrEtaData.leg2_eta.toStopId +
                        "||" + mtrEtaData.leg2CollapsedIndex + "||" + mtrEtaData.leg2ExpandedIndex
            )
            UiHelper.logDebug(
                "MTR DATA 3>>>> " + mtrEtaData.leg3_eta.fromStopSeq + "||" + mtrEtaData.leg3_eta.fromStopId +
                        "||" + mtrEtaData.leg3_eta.toStopSeq + "||" + mtrEtaData.leg3_eta.toStopId +
                        "||" + mtrEtaData.leg3CollapsedIndex + "||" + mtrEtaData.leg3ExpandedIndex
            )
            legInfoList[mtrLegIndex]["Time"] = ""
            // Empties both ETA views of the MTR leg.
            when (mtrLegIndex) {
                0 -> {
                    routeSearchP2PContentView.leg1EtaView.clear()
                    routeSearchP2PContentView.leg1DetailEtaView.clear()
                }

                1 -> {
                    routeSearchP2PContentView.leg2EtaView.clear()
                    routeSearchP2PContentView.leg2DetailEtaView.clear()
                }

                2 -> {
                    routeSearchP2PContentView.leg3EtaView.clear()
                    routeSearchP2PContentView.leg3DetailEtaView.clear()
                }
            }
        }
        // Each walk callback sets its own flag and calls maybeShowDetail, and showResults runs
        // only once the needed flags are all set. A skipped walk calls back at once, inside this
        // method.
        var leg1Done = false
        var leg2Done = false
        var leg3Done = false
        var destDone = false
        // Only leg counts 1 to 3 have cases; any other count requests no walks, so showResults is
        // not reached from here.
        when (routeDetailArray.length()) {
            1 -> {
                // Slots 0 and 3 do nothing in mergeInterchangeMarkers; 1 and 2 compare the
                // hand-over stops.
                mergeInterchangeMarkers(0)
                mergeInterchangeMarkers(3)
                // One leg needs only the origin walk and the destination walk; the destination
                // flag goes in as maybeShowDetail's last argument.
                requestWalkRoute(0) {
                    leg1Done = true
                    maybeShowDetail(this, 1, leg1Done, leg2Done, leg3Done, destDone)
                }
                requestWalkRoute(3) {
                    destDone = true
                    maybeShowDetail(this, 1, leg1Done, leg2Done, leg3Done, destDone)
                }
            }

            2 -> {
                mergeInterchangeMarkers(0)
                mergeInterchangeMarkers(1)
                mergeInterchangeMarkers(3)
                requestWalkRoute(0) {
                    leg1Done = true
                    maybeShowDetail(this, 2, leg1Done, leg2Done, leg3Done, destDone)
                }
                requestWalkRoute(1) {
                    leg2Done = true
                    maybeShowDetail(this, 2, leg1Done, leg2Done, leg3Done, destDone)
                }
                requestWalkRoute(3) {
                    destDone = true
                    maybeShowDetail(this, 2, leg1Done, leg2Done, leg3Done, destDone)
                }
            }

            3 -> {
                mergeInterchangeMarkers(0)
                mergeInterchangeMarkers(1)
                mergeInterchangeMarkers(2)
                mergeInterchangeMarkers(3)
                requestWalkRoute(0) {
                    leg1Done = true
                    maybeShowDetail(this, 3, leg1Done, leg2Done, leg3Done, destDone)
                }
                requestWalkRoute(1) {
                    leg2Done = true
                    maybeShowDetail(this, 3, leg1Done, leg2Done, leg3Done, destDone)
                }
                requestWalkRoute(2) {
                    leg3Done = true
                    maybeShowDetail(this, 3, leg1Done, leg2Done, leg3Done, destDone)
                }
                requestWalkRoute(3) {
                    destDone = true
                    maybeShowDetail(this, 3, leg1Done, leg2Done, leg3Done, destDone)
                }
            }
        }
    }

    // Drops the duplicated stop marker where one leg ends where the next begins
    fun mergeInterchangeMarkers(leg: Int) {
        // Leg 1 compares the end of leg 0 with the start of leg 1, and leg 2 compares the end of
        // leg 1 with the start of leg 2; any other value does nothing. Both groups must hold
        // markers, or the index lookups throw.
        if (leg == 1) {
            val lastIndex = legMarkerGroups[0].markers.size - 1
            val lastMarker = legMarkerGroups[0].markers[lastIndex] as Marker
            val firstMarker = legMarkerGroups[1].markers[0] as Marker
            // Same position, by exact double equality: both leg markers are removed and the
            // interchange group's two labels stand for the stop.
            if (lastMarker.lat == firstMarker.lat && lastMarker.lng == firstMarker.lng) {
                (legMarkerGroups[0].markers as MutableList<Marker>).removeAt(lastIndex)
                (legMarkerGroups[1].markers as MutableList<Marker>).removeAt(0)
            } else {
                // Different positions: each leg keeps its own end marker and the interchange
                // labels are dropped.
                interchangeMarkerGroup1.clearMarkers()
            }
        } else if (leg == 2) {
            val lastIndex = legMarkerGroups[1].markers.size - 1
            val lastMarker = legMarkerGroups[1].markers[lastIndex] as Marker
            val firstMarker = legMarkerGroups[2].markers[0] as Marker
            if (lastMarker.lat == firstMarker.lat && lastMarker.lng == firstMarker.lng) {
                (legMarkerGroups[1].markers as MutableList<Marker>).removeAt(lastIndex)
                (legMarkerGroups[2].markers as MutableList<Marker>).removeAt(0)
            } else {
                interchangeMarkerGroup2.clearMarkers()
            }
        }
    }

    @Throws(JSONException::class)
    fun requestMtrRouteDetail() {
        // Only the first MTR leg's stops are read; an mtrLegIndex of -1 makes getJSONObject throw.
        val stops = routeDetailArray.getJSONObject(mtrLegIndex).getJSONArray("STOPS")
        val leg1Eta = MtrLegEta()
        val leg2Eta = MtrLegEta()
        val leg3Eta = MtrLegEta()
        val leg4Eta = MtrLegEta()
        // A fresh record on each call, with both interchange index pairs at -1 until
        // buildStopLists sets them.
        val etaData = MtrEtaData()
        etaData.leg1_eta = leg1Eta
        etaData.leg2_eta = leg2Eta
        etaData.leg2CollapsedIndex = -1
        etaData.leg2ExpandedIndex = -1
        etaData.leg3_eta = leg3Eta
        etaData.leg3CollapsedIndex = -1
        etaData.leg3ExpandedIndex = -1
        etaData.leg4_eta = leg4Eta
        mtrEtaData = etaData
        UiHelper.logDebug("MTR STOP ARRAY $stops")
        UiHelper.logDebug("MTR STOP ARRAYS LENGTH =" + stops.length())
        val stopCount = stops.length()
        var lastStopId = 0
        for (i in 0 until stopCount) {
            val stop = stops.getJSONObject(i)
            UiHelper.logDebug("MTR STOP ARRAYS $i||$stop")
            val stopSeq = stop.getInt("STOP_SEQ")
            val stopId = stop.getInt("STOP_ID")
            stop.getString("MTR_IS_WALK")
            if (i == 0) {
                mtrEtaData.leg1_eta.fromStopSeq = stopSeq.toString()
                mtrEtaData.leg1_eta.fromStopId = stopId.toString()
                UiHelper.logDebug("MTR STOP START $i||$mtrStopStatusIndex||$stopSeq||$stopId")
            } else if (i == stops.length() - 1) {
                // The last stop closes whichever sub-line is open.
                when (mtrStopStatusIndex) {
                    0 -> {
                        mtrEtaData.leg1_eta.toStopSeq = stopSeq.toString()
                        mtrEtaData.leg1_eta.toStopId = stopId.toString()
                    }

                    1 -> {
                        mtrEtaData.leg2_eta.toStopSeq = stopSeq.toString()
                        mtrEtaData.leg2_eta.toStopId = stopId.toString()
                    }

                    2 -> {
                        mtrEtaData.leg3_eta.toStopSeq = stopSeq.toString()
                        mtrEtaData.leg3_eta.toStopId = stopId.toString()
                    }

                    3 -> {
                        mtrEtaData.leg4_eta.toStopSeq = stopSeq.toString()
                        mtrEtaData.leg4_eta.toStopId = stopId.toString()
                    }
                }
                UiHelper.logDebug("MTR STOP LAST $i||$mtrStopStatusIndex||$stopSeq||$stopId")
            } else if (lastStopId == stopId) {
                // Interchange: the current line ends and the next one starts here
                when (mtrStopStatusIndex) {
                    0 -> {
                        mtrEtaData.leg1_eta.toStopSeq = stopSeq.toString()
                        mtrEtaData.leg1_eta.toStopId = stopId.toString()
                        mtrEtaData.leg2_eta.fromStopSeq = stopSeq.toString()
                        mtrEtaData.leg2_eta.fromStopId = stopId.toString()
                    }

                    1 -> {
                        mtrEtaData.leg2_eta.toStopSeq = stopSeq.toString()
                        mtrEtaData.leg2_eta.toStopId = stopId.toString()
                        mtrEtaData.leg3_eta.fromStopSeq = stopSeq.toString()
                        mtrEtaData.leg3_eta.fromStopId = stopId.toString()
                    }

                    2 -> {
                        mtrEtaData.leg3_eta.toStopSeq = stopSeq.toString()
                        mtrEtaData.leg3_eta.toStopId = stopId.toString()
                        mtrEtaData.leg4_eta.fromStopSeq = stopSeq.toString()
                        mtrEtaData.leg4_eta.fromStopId = stopId.toString()
                    }
                }
                UiHelper.logDebug("MTR STOP IN BETWEEN $i||$mtrStopStatusIndex||$stopSeq||$stopId")
                // A fourth interchange only advances the counter.
                mtrStopStatusIndex++
            }
            lastStopId = stopId
        }
        UiHelper.logDebug("MTR DATA " + routeArray.get(mtrLegIndex))
        // The request carries single-entry arrays: this leg's MTR from and to stop ids and its
        // stop list, with leg "0".
        val leg = routeArray.getJSONObject(mtrLegIndex)
        val path = JSONArray()
        val fromStops = JSONArray()
        val toStops = JSONArray()
        val stopLists = JSONArray()
        fromStops.put(leg.getString("FR_MTR_STOP_ID"))
        toStops.put(leg.getString("TO_MTR_STOP_ID"))
        stopLists.put(leg.getJSONArray("MTR_STOP_LIST"))
        path.put("0")

        val statusRequest = JSONObject().apply {
            put("lang", Main.lang)
            put("mtrFrom", fromStops)
            put("mtrTo", toStops)
            put("leg", path)
            put("mtrStopList", stopLists)
        }

        UiHelper.logDebug("MTR STATUS ROUTE DETAIL>>>> $statusRequest")
        // Sent to Main.apiUrl as get_mtr_service_status_route_detail; RouteStatusParser with 1
        // handles the answer.
        ApiCaller.sendRequest(
            activity,
            Main.apiUrl,
            "get_mtr_service_status_route_detail",
            statusRequest,
            RouteStatusParser(this, 1)
        )
    }

    fun resetData() {
        // Walking slot 0 starts at the origin and slot 3 ends at the destination; the other ends
        // stay 0.0 until setData fills them.
        walk1HashMap = hashMapOf(
            "oLat" to activity.originLat,
            "oLon" to activity.originLng,
            "eLat" to 0.0,
            "eLon" to 0.0
        )
        walk2HashMap = hashMapOf("oLat" to 0.0, "oLon" to 0.0, "eLat" to 0.0, "eLon" to 0.0)
        walk3HashMap = hashMapOf("oLat" to 0.0, "oLon" to 0.0, "eLat" to 0.0, "eLon" to 0.0)
        walkDestHashMap = hashMapOf(
            "oLat" to 0.0,
            "oLon" to 0.0,
            "eLat" to activity.destLat,
            "eLon" to activity.destLng
        )
        // The list holds the same map objects as walk1HashMap and the others, so writes through
        // either name reach both.
        walkListHashMap = arrayListOf(walk1HashMap, walk2HashMap, walk3HashMap, walkDestHashMap)
        walkName1 = hashMapOf("o" to activity.originName, "e" to "")
        walkName2 = hashMapOf("o" to "", "e" to "")
        walkName3 = hashMapOf("o" to "", "e" to "")
        walkNameDest = hashMapOf("o" to "", "e" to activity.destName)
        walkNameHashMap = arrayListOf(walkName1, walkName2, walkName3, walkNameDest)
        // Stop ids for the four walking slots; routeNameHashMap below has only the three legs.
        routeIDHashMap = arrayListOf(
            hashMapOf("o" to "", "e" to ""),
            hashMapOf("o" to "", "e" to ""),
            hashMapOf("o" to "", "e" to ""),
            hashMapOf("o" to "", "e" to "")
        )
        routeNameHashMap = arrayListOf(
            hashMapOf("o" to "", "e" to ""),
            hashMapOf("o" to "", "e" to ""),
            hashMapOf("o" to "", "e" to "")
        )
        (leg1MarkerGroup.markers as MutableList<Marker>).clear()
        (leg2MarkerGroup.markers as MutableList<Marker>).clear()
        (leg3MarkerGroup.markers as MutableList<Marker>).clear()
        (interchangeMarkerGroup1.markers as MutableList<Marker>).clear()
        (interchangeMarkerGroup2.markers as MutableList<Marker>).clear()
        (startMarkerList.markers as MutableList<Marker>).clear()
        (endMarkerList.markers as MutableList<Marker>).clear()
        (onMarkerList.markers as MutableList<Marker>).clear()
        (offMarkerList.markers as MutableList<Marker>).clear()
        (onFMarkerList.markers as MutableList<Marker>).clear()
        (offFMarkerList.markers as MutableList<Marker>).clear()
        // Marker lists and walking polylines are emptied. Route lines, companyList, the leg stop
        // lists and avoidStopIds are not.
        walkLineStops.clear()
        etaLeg1Points.clear()
        etaLeg1Markers.clear()
        etaLeg2Points.clear()
        etaLeg2Markers.clear()
        etaLeg3Points.clear()
        etaLeg3Markers.clear()
        walkLine1Points.clear()
        walkLine2Points.clear()
        walkLine3Points.clear()
        walkLineDestPoints.clear()
        // MTR and LRT legs become unknown and the sub-line counter returns to 0. The two MTR
        // status maps and the incidents are emptied.
        mtrLegIndex = -1
        lrtLegIndex = -1
        mtrStopStatusIndex = 0
        mtrLineStatusMap.clear()
        mtrStopStatusMap.clear()
        incidentLines.clear()
    }

    fun setData(data: JSONObject) {
        p2pSearchResultData = data
        activity.resetSearchState()
        leg1Stops.clear()
        leg2Stops.clear()
        leg3Stops.clear()
        leg4Stops.clear()
        incidentLines.clear()
        // These two clears act on the previous maps; resetData then replaces them with fresh ones.
        routeIDHashMap.clear()
        routeNameHashMap.clear()
        companyList.clear()
        mtrLegIndex = -1
        isFirstSearch = true
        // Runs before the loop, so the loop writes into freshly built slots; it needs
        // setupClickListeners to have run.
        resetData()
        getOnLocs = JSONArray()
        routesSummary = JSONArray()
        getOffLocs = JSONArray()
        // getInt and the later getString and getDouble calls throw JSONException for absent keys,
        // which stops setData at that point.
        totalImpedance = data.getInt("TOTAL_IMPED").toString()
        priceText = "\$" + data.getDouble("PRICE")
        // IS_HIDE_PRICE is optional; only a true value hides the price.
        if (data.has("IS_HIDE_PRICE") && data.getBoolean("IS_HIDE_PRICE")) {
            priceText = ""
        }
        hideWalkToOrigin = data.getString("HIDE_WALK_TO_O")
        hideWalkFromDest = data.getString("HIDE_WALK_FROM_D")
        val contentView = routeSearchP2PContentView
        val hideWalkToLeg2 = data.getString("HIDE_WALK_TO_LEG2")
        val hideWalkToLeg3 = data.getString("HIDE_WALK_TO_LEG3")
        val contentBinding = contentView.binding
        // "Y" hides the walk-to-leg-2 block and any other value shows it; leg 3 works the same
        // way.
        if (hideWalkToLeg2 == "Y") {
            contentBinding.walkToLeg2View.visibility = View.GONE
        } else {
            contentBinding.walkToLeg2View.visibility = View.VISIBLE
        }
        if (hideWalkToLeg3 == "Y") {
            contentBinding.walkToLeg3View.visibility = View.GONE
        } else {
            contentBinding.walkToLeg3View.visibility = View.VISIBLE
        }
        routeArray = data.getJSONArray("ROUTES")
        val routeCount = routeArray.length()
        // At most three routes: legInfoList and routeNameHashMap have three entries, so a fourth
        // route throws.
        for (i in 0 until routeCount) {
            val routeObject = routeArray.getJSONObject(i)
            UiHelper.logDebug("[route line][$i] ROUTE SEARCH ROUTE RESULT $routeObject")
            val getOnLoc = JSONObject()
            getOnLoc.put("lat", routeObject.getDouble("FR_Y"))
            getOnLoc.put("lng", routeObject.getDouble("FR_X"))
            // Leg i's boarding stop ends walking slot i.
            walkListHashMap[i]["eLat"] = routeObject.getDouble("FR_Y")
            walkListHashMap[i]["eLon"] = routeObject.getDouble("FR_X")
            walkNameHashMap[i]["e"] = routeObject.getString("FR_NM")
            routeIDHashMap[i]["o"] = routeObject.getString("FR_STOP_ID")
            routeIDHashMap[i]["e"] = routeObject.getString("TO_STOP_ID")
            routeNameHashMap[i]["o"] = routeObject.getString("FR_NM")
            routeNameHashMap[i]["e"] = routeObject.getString("TO_NM")
            routeIdByLeg[i] = routeObject.getString("ROUTE_ID")
            routeSeqByLeg[i] = routeObject.getString("ROUTE_SEQ")
            fromStopSeqByLeg[i] = routeObject.getString("FR_STOP_SEQ")
            toStopSeqByLeg[i] = routeObject.getString("TO_STOP_SEQ")
            val getOffLoc = JSONObject()
            getOffLoc.put("lat", routeObject.getDouble("TO_Y"))
            getOffLoc.put("lng", routeObject.getDouble("TO_X"))
            // The first walk starts at the origin.
            if (i == 0) {
                walkListHashMap[i]["oLat"] = activity.originLat
                walkListHashMap[i]["oLon"] = activity.originLng
                walkNameHashMap[i]["o"] = activity.originName
            }
            // The last leg's alighting stop starts slot 3, and any other leg's starts the walk to
            // the next leg. E.g. with two routes, slot 1 runs from leg 0's TO to leg 1's FR, slot
            // 2 stays at 0.0, and slot 3 starts at leg 1's TO.
            if (i == routeArray.length() - 1) {
                walkListHashMap[3]["oLat"] = routeObject.getDouble("TO_Y")
                walkListHashMap[3]["oLon"] = routeObject.getDouble("TO_X")
                walkNameHashMap[3]["o"] = routeObject.getString("TO_NM")
                routeIDHashMap[3]["o"] = routeObject.getString("TO_STOP_ID")
            } else {
                walkListHashMap[i + 1]["oLat"] = routeObject.getDouble("TO_Y")
                walkListHashMap[i + 1]["oLon"] = routeObject.getDouble("TO_X")
                walkNameHashMap[i + 1]["o"] = routeObject.getString("TO_NM")
                routeIDHashMap[i + 1]["o"] = routeObject.getString("TO_STOP_ID")
            }
            getOnLocs.put(getOnLoc)
            getOffLocs.put(getOffLoc)
            getOnLocsMap[i] = getOnLoc
            getOffLocsMap[i] = getOffLoc
            // Carries the route fields the detail request needs, renamed to lower case;
            // mtr_route_id is added only when the route has MTR_ROUTE_ID.
            val summary = JSONObject()
            summary.put("route_id", routeObject.getInt("ROUTE_ID"))
            summary.put("route_seq", routeObject.getInt("ROUTE_SEQ"))
            summary.put("from_stop_seq", routeObject.getInt("FR_STOP_SEQ"))
            summary.put("to_stop_seq", routeObject.getInt("TO_STOP_SEQ"))
            summary.put("route_type", routeObject.getInt("ROUTE_TYPE"))
            summary.put("comp_name", routeObject.getString("COMPANY_NAME"))
            // Filled in leg order, so a companyList index matches the leg.
            companyList.add(routeObject.getString("COMPANY_CODE"))
            // Only the first MTR route and the first LRT route are remembered.
            if (routeObject.getString("COMPANY_CODE") == "MTR" && mtrLegIndex == -1) {
                mtrLegIndex = i
            }
            if (routeObject.getString("COMPANY_CODE") == "LRT" && lrtLegIndex == -1) {
                lrtLegIndex = i
            }
            summary.put("comp_code", routeObject.getString("COMPANY_CODE"))
            summary.put("route_name", routeObject.getString("ROUTE_NM"))
            summary.put("from_stop_name", routeObject.getString("FR_NM"))
            summary.put("to_stop_name", routeObject.getString("TO_NM"))
            summary.put("special_type", routeObject.getInt("SPECIAL_TYPE"))
            summary.put("elderly_payment_method", routeObject.getInt("PAYMENT_METHOD"))
            summary.put("fare_remark", routeObject.getString("FARE_REMARK"))
            summary.put("from_stop_id", routeObject.getInt("FR_STOP_ID"))
            summary.put("to_stop_id", routeObject.getInt("TO_STOP_ID"))
            summary.put("from_mtr_stop_id", routeObject.getInt("FR_MTR_STOP_ID"))
            summary.put("to_mtr_stop_id", routeObject.getInt("TO_MTR_STOP_ID"))
            summary.put("mtr_stop_list", routeObject.getJSONArray("MTR_STOP_LIST"))
            summary.put("has_eta", routeObject.getString("HAS_ETA"))
            if (routeObject.has("MTR_ROUTE_ID")) {
                summary.put("mtr_route_id", routeObject.getString("MTR_ROUTE_ID"))
            }
            routesSummary.put(summary)
            if (Main.etaEnabled) {
                // E.g. ROUTE_ID 123, ROUTE_SEQ 1 and FR_STOP_ID 456 give "1231456".
                val key = "" + routeObject.getInt("ROUTE_ID") + routeObject.getInt("ROUTE_SEQ") +
                        routeObject.getInt("FR_STOP_ID")
                etaRequests[key] = EtaRequest(activity, "routeSearchP2PDetailView")
                UiHelper.logDebug("EtaRequest [rsp2pd] key: $key")
            }
            // The company's word from position 5 is appended when checkTransport allows it.
            walkInfoList[i]["Name"] = activity.getString(R.string.route_search_walk_to)
            if (UiHelper.checkTransport(5, routeObject.getString("COMPANY_CODE"))) {
                walkInfoList[i]["Name"] = "${walkInfoList[i]["Name"]} " +
                        activity.getString(transportIconMap[routeObject.getString("COMPANY_CODE")]!![5])
            }
            // Company name from position 4, or empty.
            val transportName = if (UiHelper.checkTransport(4, routeObject.getString("COMPANY_CODE"))) {
                activity.getString(transportIconMap[routeObject.getString("COMPANY_CODE")]!![4])
            } else {
                ""
            }
            // Icon from the SPECIAL_TYPE position, or 0 when checkTransport refuses it.
            legInfoList[i]["Img"] =
                if (UiHelper.checkTransport(routeObject.getInt("SPECIAL_TYPE"), routeObject.getString("COMPANY_CODE"))) {
                    transportIconMap[routeObject.getString("COMPANY_CODE")]!![routeObject.getInt("SPECIAL_TYPE")]
                } else {
                    0
                }
            legInfoList[i]["CompanyCode"] = routeObject.getString("COMPANY_CODE")
            legInfoList[i]["SpecialType"] = routeObject.getInt("SPECIAL_TYPE")
            legInfoList[i]["URL"] = routeObject.getString("HYPERLINK")
            legInfoList[i]["RouteName"] = routeObject.getString("ROUTE_NM")
            legInfoList[i]["btnInfo"] = routeObject.getJSONArray("dlz")
            // The first leg reads "travel by" plus the company name, with the route name in
            // brackets unless it is MTR. Later legs read "interchange" plus the company name, with
            // the MTR boarding stop or the route name in brackets.
            if (i == 0) {
                if (routeObject.getString("COMPANY_CODE") == "MTR") {
                    legInfoList[i]["Name"] =
                        activity.getString(R.string.route_search_travel_by) + " " + transportName
                } else {
                    legInfoList[i]["Name"] =
                        activity.getString(R.string.route_search_travel_by) + " " + transportName + "(" +
                                routeObject.getString("ROUTE_NM") + ")"
                }
            } else if (routeObject.getString("COMPANY_CODE") == "MTR") {
                legInfoList[i]["Name"] =
                    activity.getString(R.string.route_search_interchange) + transportName + " (" +
                            routeObject.getString("FR_NM") + ")"
            } else {
                legInfoList[i]["Name"] =
                    activity.getString(R.string.route_search_interchange) + " " + transportName + "(" +
                            routeObject.getString("ROUTE_NM") + ")"
            }
        }
        // Route lines are requested once the summaries exist, since loadRouteLines reads
        // route_type from routesSummary.
        loadRouteLines()
        // Slot 3's name is the walk-to string plus the destination string.
        walkInfoList[3]["Name"] = activity.getString(R.string.route_search_walk_to) + " " +
                activity.getString(R.string.general_destination)
        UiHelper.logDebug("ROUTE SEARCH P2P WALKNAME LIST =$walkNameHashMap")
        UiHelper.logDebug("ROUTE SEARCH HAS MTR OR NOT =$mtrLegIndex")
        UiHelper.logDebug("ROUTE SEARCH P2P STOP ID =$routeIDHashMap||$legInfoList")
        // The detail request carries origin, destination, fare, time, boarding and alighting
        // points, and the route summaries.
        val request = JSONObject()
        request.put("lang", Main.lang)
        request.put("elderly", "N")
        request.put("oname", activity.originName)
        request.put("olat", activity.originLat)
        request.put("olng", activity.originLng)
        request.put("dname", activity.destName)
        request.put("dlat", activity.destLat)
        request.put("dlng", activity.destLng)
        request.put("fare", data.getDouble("PRICE"))
        request.put("time", data.getInt("TOTAL_IMPED"))
        request.put("getOnLocs", getOnLocs)
        request.put("getOffLocs", getOffLocs)
        request.put("routes", routesSummary)
        request.put("mtrPrefer", Main.mtrPrefer)
        // "Y" only when config HIDE_E_FEE is "Y" and Main.colorMode is 1.
        if (UiHelper.getConfigValue(1, "HIDE_E_FEE") == "Y" && Main.colorMode == 1) {
            request.put("isSpeechHideFee", "Y")
        } else {
            request.put("isSpeechHideFee", "N")
        }
        UiHelper.logDebug("ROUTE SEARCH P2P PARAM $request")
        // Dismissed in showResults.
        activity.loadingDialog.show(activity.getString(R.string.general_loading), true)
        val leg1MenuImgView: View = mainLayout.expandViewLinearView.findViewById<View>(
            R.id.route_search_p2p_detail_info_leg1_menu_img_view
        ) as LinearLayout
        val leg2MenuImgView: View = mainLayout.expandViewLinearView.findViewById<View>(
            R.id.route_search_p2p_detail_info_leg2_menu_img_view
        ) as LinearLayout
        val leg3MenuImgView: View = mainLayout.expandViewLinearView.findViewById<View>(
            R.id.route_search_p2p_detail_info_leg3_menu_img_view
        ) as LinearLayout
        val cctvView = mainLayout.expandViewLinearView.findViewById<View>(
            R.id.route_search_p2p_detail_info_cctv_view
        ) as LinearLayout
        // Each leg menu gets a click listener with 2, 3 or 4 for legs 1 to 3 and a border in theme
        // colour 34; otherwise the menus are hidden.
        if (Main.showLegMenu) {
            leg1MenuImgView.visibility = View.VISIBLE
            leg2MenuImgView.visibility = View.VISIBLE
            leg3MenuImgView.visibility = View.VISIBLE
            leg1MenuImgView.setOnClickListener(LegMenuClickListener(this, 2))
            leg2MenuImgView.setOnClickListener(LegMenuClickListener(this, 3))
            leg3MenuImgView.setOnClickListener(LegMenuClickListener(this, 4))
            UiHelper.setBorder(UiHelper.themeColors(Main.themeMode, Main.colorMode)[34], 0, 0, leg1MenuImgView)
            UiHelper.setBorder(UiHelper.themeColors(Main.themeMode, Main.colorMode)[34], 0, 0, leg2MenuImgView)
            UiHelper.setBorder(UiHelper.themeColors(Main.themeMode, Main.colorMode)[34], 0, 0, leg3MenuImgView)
        } else {
            leg1MenuImgView.visibility = View.GONE
            leg2MenuImgView.visibility = View.GONE
            leg3MenuImgView.visibility = View.GONE
        }
        // Posted with no delay, so the request starts after the current main-thread work ends; the
        // 20 is passed on unchanged.
        activity.mainHandler.postDelayed(RouteSearchRequestRunnable(this, request, cctvView, 20), 0L)
    }

    fun updateHeader() {
        mapOverlayController.setLanguage(Main.lang)
        headerController.setHeaderLabel(activity.getString(R.string.route_search))
    }

    fun loadRouteLines() {
        // With route lines off, the three layers are hidden and nothing is requested.
        if (UiHelper.isRouteLineEnabled()) {
            val legCount = routeArray.length()
            // Callback for finished route lines; it runs directly when no request is needed.
            val onRouteLinesLoaded = RouteTaskLambda(0, this)
            // True when either switch differs from the value stored at the last request.
            val filterChanged =
                !(lastSearchHasMtr == Main.routeLineType1Enabled && lastSearchHasLrt == Main.routeLineType2Enabled)
            // Lines are requested when none are loaded or a switch changed, provided there is at
            // least one summary and the network is available.
            if ((routeLinePoints1.size == 0 && routeLinePoints2.size == 0 && routeLinePoints3.size == 0 || filterChanged) &&
                routesSummary.length() > 0 && UiHelper.isNetworkAvailable()
            ) {
                val request = JSONObject()
                val routes = JSONArray()
                // 1 and 2 stand for the two switches' route types; with both switches off, every
                // leg gets the placeholder.
                val routeTypes = ArrayList<Int>()
                if (Main.routeLineType1Enabled) {
                    routeTypes.add(1)
                }
                if (Main.routeLineType2Enabled) {
                    routeTypes.add(2)
                }
                // Stored before the request, so a failed request still counts as done for these
                // switch states.
                lastSearchHasMtr = Main.routeLineType1Enabled
                lastSearchHasLrt = Main.routeLineType2Enabled
                for (i in 0 until legCount) {
                    val routeData = JSONObject()
                    val routeType = routesSummary.getJSONObject(i).getInt("route_type")
                    var matched = false
                    // A leg whose route_type is among the switched-on types gets its real ids.
                    // E.g. with only type 1 on, legs of types [1, 3] send the first as is and the
                    // second as the placeholder.
                    if (routeTypes.size > 0) {
                        for (j in 0 until routeTypes.size) {
                            if (routeTypes[j] == routeType) {
                                routeData.put("route_id", routeIdByLeg[i])
                                routeData.put("route_seq", routeSeqByLeg[i])
                                routeData.put("from_stop_seq", fromStopSeqByLeg[i])
                                routeData.put("to_stop_seq", toStopSeqByLeg[i])
                                routeData.put("route_type", routeType)
                                matched = true
                                break
                            }
                        }
                    }
                    // Route types that are switched off get a placeholder route
                    if (!matched) {
                        routeData.put("route_id", "-9999")
                        routeData.put("route_seq", "0")
                        routeData.put("from_stop_seq", "0")
                        routeData.put("to_stop_seq", "0")
                        routeData.put("route_type", 0)
                    }
                    UiHelper.logDebug("[route line] routeData: $routeData")
                    routes.put(routeData)
                }
                request.put("lang", Main.lang)
                request.put("routes", routes)
                UiHelper.logDebug("[route line] routeDataList: $routes")
                // The old lines are dropped before the new request, so the layers show none while
                // it runs.
                routeLinePoints1.clear()
                routeLinePoints2.clear()
                routeLinePoints3.clear()
                // legCount and 5 go to BackgroundTask2 with the request and callback, on a new
                // thread.
                Thread(BackgroundTask2(legCount, 5, this, request, onRouteLinesLoaded)).start()
            } else {
                onRouteLinesLoaded.invoke()
            }
        } else {
            mapOverlayController.setLineVisible(routeLine1.overlay, false)
            mapOverlayController.setLineVisible(routeLine2.overlay, false)
            mapOverlayController.setLineVisible(routeLine3.overlay, false)
        }
    }

    fun showResults() {
        // Overlays are cleared and reloaded before this page's layers are added.
        mapOverlayController.clearAllOverlays()
        mapOverlayController.loadMarkersFromServer(mapOverlayController, true, "")
        mapOverlayController.updateOverlays(mapOverlayController, MainActivity.cachedZoom, "routeSearchP2PDetailView")
        // Binds all the leg and walking data built by setData and buildStopLists.
        routeSearchP2PContentView.bindRouteDetail(
            totalImpedance,
            priceText,
            walkInfoList,
            legStopGroups,
            legInfoList,
            legMarkerLists,
            legStopItemLists,
            routeArray.length(),
            walkListHashMap,
            walkNameHashMap,
            routesSummary
        )
        // Eleven marker layers and seven line layers go to the map in one call.
        val overlays = listOf<Overlay>(
            leg1MarkerGroup,
            leg2MarkerGroup,
            leg3MarkerGroup,
            interchangeMarkerGroup1,
            interchangeMarkerGroup2,
            startMarkerList,
            endMarkerList,
            onMarkerList,
            offMarkerList,
            onFMarkerList,
            offFMarkerList
        )
        val lines = listOf<LineLayer>(
            walkLine1,
            walkLine2,
            walkLine3,
            walkLineDest,
            routeLine1,
            routeLine2,
            routeLine3
        )
        mapOverlayController.mapView.addOverlays(overlays, lines, false)
        val view = getView()
        // The page is shown before the loading dialog from setData is dismissed.
        MainActivity.showExpandView(activity, view)
        activity.loadingDialog.dismiss()
        // The legs' ETAs (SwitchRunnable 14), once the bind above has emptied their labels.
        activity.routeSearchView.startAutoRefresh()
    }

    @Throws(JSONException::class)
    fun requestWalkRoute(leg: Int, onDone: () -> Unit) {
        UiHelper.logDebug(
            "[walkLine] leg: " + leg + " | routeIDHashMap[o]: " + routeIDHashMap[0]["o"] + " | " +
                    routeIDHashMap[1]["o"] + " | " + routeIDHashMap[2]["o"] + " | " + routeIDHashMap[3]["o"]
        )
        UiHelper.logDebug(
            "[walkLine] leg: " + leg + " | routeIDHashMap[e]: " + routeIDHashMap[0]["e"] + " | " +
                    routeIDHashMap[1]["e"] + " | " + routeIDHashMap[2]["e"] + " | " + routeIDHashMap[3]["e"]
        )
        // fromCompany stays "WALK" for slot 0, and slot 3 sets toCompany to "WALK".
        var fromCompany = "WALK"
        val toCompany: String
        val stopIDEnd: String
        val fromName: String
        val toName: String
        val stopIDOrigin: String
        val eventName: String
        when (leg) {
            // Slot 0 runs from the origin to the first leg's boarding stop, which is the only stop
            // id sent.
            0 -> {
                toCompany = companyList[0]
                fromName = walkNameHashMap[0]["o"]!!
                toName = walkNameHashMap[0]["e"]!!
                stopIDEnd = routeIDHashMap[0]["o"]!!
                eventName = "P2P_WALK_O_TO_STOP"
                stopIDOrigin = ""
            }

            // Slot 1 runs from leg 0's alighting stop to leg 1's boarding stop; slot 2 does the
            // same for legs 1 and 2.
            1 -> {
                fromCompany = companyList[0]
                toCompany = companyList[1]
                fromName = walkNameHashMap[1]["o"]!!
                toName = walkNameHashMap[1]["e"]!!
                stopIDOrigin = routeIDHashMap[0]["e"]!!
                stopIDEnd = routeIDHashMap[1]["o"]!!
                eventName = "P2P_WALK_INTERCHANGE"
            }

            2 -> {
                fromCompany = companyList[1]
                toCompany = companyList[2]
                fromName = walkNameHashMap[2]["o"]!!
                toName = walkNameHashMap[2]["e"]!!
                stopIDOrigin = routeIDHashMap[1]["e"]!!
                stopIDEnd = routeIDHashMap[2]["o"]!!
                eventName = "P2P_WALK_INTERCHANGE"
            }

            3 -> {
                // companyList.last() throws on an empty list.
                fromCompany = companyList.last()
                fromName = walkNameHashMap[3]["o"]!!
                toName = walkNameHashMap[3]["e"]!!
                // Origin is the last leg's stop that is set
                stopIDOrigin = if (routeIDHashMap[3]["o"] != "") {
                    routeIDHashMap[3]["o"]!!
                } else if (routeIDHashMap[2]["o"] != "") {
                    routeIDHashMap[2]["o"]!!
                } else if (routeIDHashMap[1]["o"] != "") {
                    routeIDHashMap[1]["o"]!!
                } else {
                    routeIDHashMap[0]["o"]!!
                }
                // stopIDEnd is set only when slot 3's "e" id is not empty; resetData leaves it
                // empty and setData does not write it.
                stopIDEnd = if (routeIDHashMap[3]["e"] != "") {
                    if (routeIDHashMap[3]["e"] != "") {
                        routeIDHashMap[3]["e"]!!
                    } else if (routeIDHashMap[2]["e"] != "" && routeIDHashMap[2]["e"] != stopIDOrigin) {
                        routeIDHashMap[2]["e"]!!
                    } else if (routeIDHashMap[1]["e"] != "" && routeIDHashMap[1]["e"] != stopIDOrigin) {
                        routeIDHashMap[1]["e"]!!
                    } else if (routeIDHashMap[0]["e"]!! != stopIDOrigin) {
                        routeIDHashMap[0]["e"]!!
                    } else {
                        ""
                    }
                } else {
                    ""
                }
                eventName = "P2P_WALK_STOP_TO_D"
                toCompany = "WALK"
            }

            else -> {
                // Any other slot sends empty names, companies and ids.
                toCompany = ""
                stopIDEnd = ""
                eventName = ""
                fromName = ""
                fromCompany = ""
                toName = ""
                stopIDOrigin = ""
            }
        }
        UiHelper.logDebug("[walkLine] leg: $leg | stopIDOrigin: $stopIDOrigin | stopIDEnd: $stopIDEnd")
        UiHelper.logDebug("GO ROUTE SEARCH P2P WALK RESULT >>>> $leg")
        val request = JSONObject()
        request.put("lang", Main.lang)
        val origin = JSONObject()
        origin.put("name", fromName)
        origin.put("compCode", fromCompany)
        // walkListHashMap[leg] throws for a slot above 3.
        origin.put("lat", walkListHashMap[leg]["oLat"])
        origin.put("lon", walkListHashMap[leg]["oLon"])
        origin.put("stopId", stopIDOrigin)
        val destination = JSONObject()
        destination.put("name", toName)
        destination.put("compCode", toCompany)
        destination.put("lat", walkListHashMap[leg]["eLat"])
        destination.put("lon", walkListHashMap[leg]["eLon"])
        destination.put("stopId", stopIDEnd)
        // Colons are removed, e.g. "08:30" becomes "0830"; an empty time stays empty.
        if (activity.searchTime == "") {
            request.put("searchTime", "")
        } else {
            request.put("searchTime", activity.searchTime.replace(":", ""))
        }
        if (activity.searchWeekday == "") {
            request.put("searchWeekday", "")
        } else {
            request.put("searchWeekday", activity.searchWeekday)
        }
        request.put("walkroute", Main.walkRoute)
        request.put("walkuser", "R")
        request.put("o", origin)
        request.put("d", destination)
        // Sent only when the list is not empty; a copy of the list is walked.
        if (avoidStopIds.size > 0) {
            val avoid = JSONArray()
            for (stopId in avoidStopIds.toList()) {
                avoid.put(stopId.toInt())
            }
            request.put("avoid", avoid)
        }
        UiHelper.logDebug("GO ROUTE SEARCH P2P WALK RESULT >>>> $request")
        // Slot 0 is skipped when hideWalkToOrigin is "Y", and slot 3 when hideWalkFromDest is "Y";
        // slots 1 and 2 are always requested. A skipped slot calls onDone right away and logs no
        // event.
        if (if (leg != 0) leg == 3 && hideWalkFromDest == "Y" else hideWalkToOrigin == "Y") {
            onDone()
        } else {
            UiHelper.logEvent(eventName)
            // The request, slot and callback go to BackgroundTask2 on a new thread.
            Thread(BackgroundTask2(this, request, leg, onDone)).start()
        }
    }

    fun createRemarkView(desc: String, color: String, url: String): TextView {
        val view = TextView(activity)
        // -2 is WRAP_CONTENT. The view gets a 5 dp top margin and vertical padding, and 15 dp side
        // padding.
        val params = LinearLayout.LayoutParams(-2, -2)
        val padding = (5 * displayDensity).toInt()
        params.setMargins(0, padding, 0, 0)
        view.layoutParams = params
        val horizontalPadding = (15 * displayDensity).toInt()
        view.setPadding(horizontalPadding, padding, horizontalPadding, padding)
        view.text = desc
        view.setBackgroundResource(R.drawable.shape_round_5)
        // Color.parseColor throws IllegalArgumentException unless color is "#RRGGBB", "#AARRGGBB"
        // or a known colour name; e.g. "#FF0000" works but "FF0000" does not.
        UiHelper.setBorder(0, Color.parseColor(color), (2 * Main.scale).toInt(), view)
        view.setTextColor(Color.parseColor(color))
        // A tap hands the URL to RemarkClickListener.
        view.setOnClickListener(RemarkClickListener(0, url, this))
        return view
    }

    @Throws(JSONException::class)
    fun onEtaResult(result: String, legPosition: Int, keyTriple: Triple<String, String, String>, timeoutType: Int) {
        UiHelper.logDebug("etaRequest >>>>> [rsp2pdv] result: $result")
        // "TIMEOUT" shows the activity's timeout text for timeoutType instead of an ETA.
        if (result == "TIMEOUT") {
            UiHelper.logDebug("etaRequest >>>>> [rsp2pdv] is time out")
            legInfoList[legPosition]["Time"] = activity.etaTimeoutText(timeoutType)
        } else {
            // Throws JSONException if result is not a JSON array or is empty, since
            // getJSONObject(0) needs one object.
            val etaArray = JSONArray(result)
            var hasMtrEta = false
            val etaMap = EtaFormatter.buildEtaMap(activity, etaArray, false)
            val etaObject = etaArray.getJSONObject(0)
            val remarkDisplay = etaObject.getString("REMARK_DISPLAY")
            // The three key parts must be integer strings, or toInt throws NumberFormatException;
            // a key missing from the map gives null.
            var etaText = etaMap[Triple(keyTriple.first.toInt(), keyTriple.second.toInt(), keyTriple.third.toInt())] as String?
            if (etaText == "" || etaText == "null" || etaText == null) {
                etaText = ""
            }
            // A non-empty REMARK_DISPLAY replaces the ETA.
            if (remarkDisplay != "") {
                etaText = remarkDisplay
            }
            // An MTR ETA counts only when ETA_MTR is present, is not the text "null", and is an
            // object holding ETA; getJSONObject throws if it is not an object.
            if (etaObject.has("ETA_MTR") && etaObject.getString("ETA_MTR") != "null") {
                val mtrEta = etaObject.getJSONObject("ETA_MTR")
                if ((etaObject.getString("ETA_MTR") == "null" || mtrEta.length() != 0) && mtrEta.has("ETA")) {
                    hasMtrEta = true
                }
            }
            // An empty text leaves the previous Time in place.
            if (etaText.length > 0) {
                legInfoList[legPosition]["Time"] = etaText
            }
            if (remarkDisplay != "") {
                legInfoList[legPosition]["Time"] = remarkDisplay
            }
            // An MTR leg without an MTR ETA shows nothing, even if a remark was set above.
            if (legInfoList[legPosition]["CompanyCode"] == "MTR" && !hasMtrEta) {
                legInfoList[legPosition]["Time"] = ""
            }
        }
        // The view is refreshed in every case, timeout included.
        routeSearchP2PContentView.updateLegEta(routeArray.length(), legInfoList)
    }

    // The detail answer's members under the names DispatchLambda (case 8) uses: the routes with
    // their stops, the MTR and LRT legs whose status is asked first (-1: none), the steps that follow,
    // and the content view's binding.
    var routes: JSONArray
        get() = routeDetailArray
        set(value) { routeDetailArray = value }
    val pendingRouteIndex: Int get() = mtrLegIndex
    val pendingDetailIndex: Int get() = lrtLegIndex
    fun showRoute() = requestMtrRouteDetail()
    fun showRouteList() = buildStopLists()
    val binding get() = routeSearchP2PContentView.binding

    companion object {
        // The LRT leg's status request under the name DispatchLambda (case 8) uses.
        @JvmStatic
        fun showDetail(presenter: RouteSearchP2PDetailPresenter) = requestLrtRouteDetail(presenter)

        /**
         * legGroup is the leg count, and the flags arrive in the order leg 1 walk, leg 2 walk, leg
         * 3 walk, destination walk. One leg needs the first and last flags, two legs the first two
         * and the last, and three legs all four; any other count shows nothing.
         */
        @JvmStatic
        fun maybeShowDetail(
            presenter: RouteSearchP2PDetailPresenter,
            legGroup: Int,
            fromStopReady: Boolean,
            toStopReady: Boolean,
            routeReady: Boolean,
            isDead: Boolean
        ) {
            when (legGroup) {
                1 -> {
                    if (fromStopReady && isDead) presenter.showResults()
                }

                2 -> {
                    if (fromStopReady && toStopReady && isDead) presenter.showResults()
                }


                3 -> {
                    if (fromStopReady && toStopReady && routeReady && isDead) {
                        presenter.showResults()
                    }
                }

            }
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun requestLrtRouteDetail(presenter: RouteSearchP2PDetailPresenter) {
            // An lrtLegIndex of -1 makes these lookups throw.
            UiHelper.logDebug("LRT DATA " + presenter.routeArray.get(presenter.lrtLegIndex))
            val leg =
                presenter.routeArray.getJSONObject(presenter.lrtLegIndex)
            val path = JSONArray()
            val fromStops = JSONArray()
            val toStops = JSONArray()
            // Stop ids are sent negated, e.g. 123 becomes -123, in the mtrFrom and mtrTo fields of
            // the same status call the MTR leg uses.
            fromStops.put(-leg.getInt("FR_STOP_ID"))
            toStops.put(-leg.getInt("TO_STOP_ID"))
            // leg is sent as the number 0 here, where the MTR request sends the string "0", and no
            // stop list is included.
            path.put(0)

            val statusRequest = JSONObject().apply {
                put("lang", Main.lang)
                put("mtrFrom", fromStops)
                put("mtrTo", toStops)
                put("leg", path)
            }

            UiHelper.logDebug("LRT STATUS ROUTE DETAIL>>>> $statusRequest")
            // RouteStatusParser with 0 handles the answer.
            ApiCaller.sendRequest(
                presenter.activity,
                Main.apiUrl,
                "get_mtr_service_status_route_detail",
                statusRequest,
                RouteStatusParser(presenter, 0)
            )
        }
    }

    // region the full-screen map button under the names ExpandViewController.updateFullScreenButton uses
    /** Whether the map has the whole screen; updateFullScreenButton flips it with the icon. */
    var isFullScreenMap = false
    /** The full-screen map button's icon (this screen does not put the button on its map itself). */
    val zoomImg: ImageView by lazy { ImageView(activity) }
    // endregion
}
