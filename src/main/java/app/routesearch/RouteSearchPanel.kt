package app.routesearch

import android.graphics.Color
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.map.marker.LineLayer
import app.map.marker.Marker
import app.map.marker.Overlay
import app.map.marker.Polyline
import app.model2.AccessInfo
import app.model2.ExitInfo
import app.model2.RouteEtaState
import app.model2.RouteStep
import app.net.HttpRequest
import app.ui2.RouteSearchDriveAdapter
import app.ui2.RouteSearchWalkingAdapter
import app.ui2.SearchResultP2pAdapter
import app.ui4.RouteSearchItemBinder
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * The result list of the route search page: it sends the search for the current mode (0 ride,
 * 1 drive, 2 walking, 3 cycling), lists what comes back and keeps the map layers of the result.
 */
class RouteSearchPanel(val activity: MainActivity) {
    val density = activity.resources.displayMetrics.density
    val binding = RouteSearchContentBinding.inflate(LayoutInflater.from(activity))

    var currentMode = 0
    /** The drag height the result list had before a route detail opened. */
    var modeIndex = 0
    var selectedIndex = 0
    var isSearching = false
    var lastQuery = ""
    var busRouteJson = JSONObject()
    var previousView = ""
    var routeModeHolder: RouteSearchItemBinder? = null

    /** Heights (dp) that make up the walking header: tab, end line, off-route row and retry row. */
    var lastSelectedTab = 0
    var endLineIndex = 0
    var offRouteLayer = 0
    var retryCount = 0

    val busResultItems = ArrayList<RouteEtaState>()
    val rideResults = ArrayList<JSONObject>()
    val driveResultItems = ArrayList<ExitInfo>()
    val walkResultItems = ArrayList<AccessInfo>()
    val cyclingResultItems = ArrayList<RouteStep>()
    var rideRouteAdapter: SearchResultP2pAdapter? = null
    var driveRouteAdapter: RouteSearchDriveAdapter? = null
    var walkRouteAdapter: RouteSearchWalkingAdapter? = null
    var cyclingAdapter: RouteSearchWalkingAdapter? = null

    /** Request threads and handles of the searches under way, so that they can be stopped. */
    val alternativeItems = ArrayList<Thread>()
    val apiRequestList = ArrayList<HttpRequest>()
    /** Keys of the searches under way; an error answer removes its key. */
    val alternativeRoutes = ArrayList<String>()

    val driveLines = ArrayList<Polyline>()
    val borderLines = ArrayList<Polyline>()
    /** Marker id to toll id, and id + "name" / "eta" / "html" to the toll's texts. */
    val crossHarbourTollInfo = HashMap<String, String>()
    val roadTollInfo = HashMap<String, String>()
    val tollInfo = HashMap<String, String>()
    val parkNRideInfo = HashMap<String, String>()
    val restrictions = HashMap<Int, JSONObject>()

    private fun layer(type: String, icon: Int) = Overlay(type, app.text.SharedHelpers.decodeScaledBitmap(activity, icon, 80, 80, true), ArrayList())

    val currentLocationLayer = layer("currentLocation", R.drawable.current_location)
    val originLayer = layer("origin", R.drawable.direction_ori_3x)
    val destinationLayer = layer("destination", R.drawable.direction_dest_2x)
    val includePointLayer = layer("includePoint", R.drawable.direction_ori_3x)
    val tollMarkers = layer("toll", R.drawable.hketoll_icn)
    val roadTollMarkers = layer("roadToll", R.drawable.hketoll_icn)
    val chtTollMarkers = layer("crossHarbourTunnelToll", R.drawable.hketoll_icn)
    val busLayer = layer("pnr", R.drawable.pt_3x)
    val wayFinderLayer = layer("wayFinder", R.drawable.walking_3x)
    val hubMarkers = layer("cycleHub", R.drawable.cycle_hub_on)
    val sceneMarkers = layer("scenery", R.drawable.scenery_on)
    val cycleToiletLayer = layer("toilet", R.drawable.toilet_on)
    val coachMarkers = layer("restriction", R.drawable.drive_3x)

    val driveLineList = LineLayer("drive", ArrayList(), true)
    val driveLineBoderList = LineLayer("driveBorder", ArrayList(), true)
    val walkLineList = LineLayer("walk", ArrayList(), true)
    val walkLineBoderList = LineLayer("walkBorder", ArrayList(), true)
    val cyclingLineList = LineLayer("cycling", ArrayList(), true)
    val cyclingLineBoderList = LineLayer("cyclingBorder", ArrayList(), true)

    fun getMainLayout(): LinearLayout = binding.rootView

    @JvmName("rideRouteAdapterValue") fun getRideRouteAdapter(): SearchResultP2pAdapter = requireRideRouteAdapter()

    fun requireRideRouteAdapter(): SearchResultP2pAdapter {
        if (rideRouteAdapter == null) {
            rideRouteAdapter = SearchResultP2pAdapter(activity, busResultItems, RouteResultCallback(this, 0))
        }
        return rideRouteAdapter!!
    }

    fun setUpViews(fromView: String, holder: RouteSearchItemBinder, listMode: Int) {
        previousView = fromView
        routeModeHolder = holder
        for (list in listOf(binding.listThree, binding.driveList, binding.walkList, binding.cyclingList)) {
            list.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        }
        // Mode 2 opens a stored result: the lists keep what they hold.
        if (listMode != 2) {
            busResultItems.clear()
            rideResults.clear()
        }
        styleLabels()
        applyRouteSearchTheme()
    }

    fun styleLabels() {
        UiHelper.applyTextStyleDefaults(binding.messageLabel, R.dimen.font_size_normal, 6, activity, null, null, 112)
    }

    fun applyRouteSearchTheme() {
        binding.rootView.setBackgroundColor(UiHelper.getColorResource(activity, 3))
        binding.contentLayout.setBackgroundColor(UiHelper.getColorResource(activity, 3))
    }

    /** Only the drive options row shows the chosen sort option; it is hidden when there is none. */
    fun styleDriveOptions(sortOption: String) {
        binding.rowSixteen.visibility = if (sortOption.isEmpty()) View.GONE else View.VISIBLE
    }

    fun setCategoryVisible(visible: Boolean) {
        binding.categoryLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setContentAlpha(alpha: Float, enabled: Boolean) {
        binding.contentLayout.alpha = alpha
        binding.contentLayout.isEnabled = enabled
    }

    fun selectMenu(mode: String) {
        currentMode = modeOf(mode)
        switchMode(mode)
    }

    /** Shows the list of the given mode and hides the others. */
    fun switchMode(mode: String) {
        val m = modeOf(mode)
        binding.listThree.visibility = if (m == 0) View.VISIBLE else View.GONE
        binding.rowEleven.visibility = if (m == 1) View.VISIBLE else View.GONE
        binding.driveList.visibility = if (m == 1) View.VISIBLE else View.GONE
        binding.walkList.visibility = if (m == 2) View.VISIBLE else View.GONE
        binding.cyclingList.visibility = if (m == 3) View.VISIBLE else View.GONE
        binding.messageLabel.visibility = View.GONE
    }

    fun showNoInput() {
        stopApiRequests()
        switchMode("")
        binding.messageLabel.text = activity.getString(R.string.route_search_no_input)
        binding.messageLabel.visibility = View.VISIBLE
    }

    fun loadRoutes(mode: String) {
        currentMode = modeOf(mode)
        switchMode(mode)
        startRouteSearch()
    }

    /**
     * Sends the search of the current mode for the activity's two ends (and the include point when
     * driving). The answer comes to CallbackLambda branch 8, which hands it back to this panel.
     */
    fun startRouteSearch(showLoading: Boolean = true) {
        stopApiRequests()
        isSearching = true
        if (showLoading) {
            activity.routeLoadingDialog.show(activity.getString(R.string.general_loading))
        }
        val a = activity
        val params = JSONObject()
            .put("lang", Main.languageCode)
            .put("olat", a.originLat).put("olng", a.originLon)
            .put("dlat", a.destLat).put("dlng", a.destLon)
        val apiName = Ref.ObjectRef<String>()
        apiName.element = when (currentMode) {
            0 -> {
                // The stored ride options (the ride options sheet's) and the departure time: the offset of the departure
                // time sheet, the weekday and time of the day and time sheet ("" for now; the time as the walks of the
                // ride's detail send it, without its colon).
                params.put("walkingMode", Main.rideWalkingMode).put("rideWalk", Main.rideWalk).put("mtrPrefer", Main.mtrPrefer)
                    .put("transferPrefer", Main.transferPrefer).put("rideOrder", Main.rideOrder).put("rideMode", Main.rideMode)
                    .put("departTimeOffset", Main.departTimeOffset).put("searchTime", a.searchTime.replace(":", "")).put("searchWeekday", a.searchWeekday)
                showRideOptions()
                "getRouteSearchResult4"
            }
            1 -> {
                if (a.viaName.isNotEmpty()) params.put("vlat", a.viaLat).put("vlng", a.viaLon)
                params.put("sort", Main.driveSortOption)
                params.put("tunnel", Main.driveTunnel)
                params.put("departTimeOffset", Main.departTimeOffset).put("searchTime", a.searchTime.replace(":", "")).put("searchWeekday", a.searchWeekday)
                "getDriving"
            }
            2 -> "getWalking3"
            else -> "getCycling"
        }
        val key = apiName.element + "|" + params
        alternativeRoutes.add(key)
        RouteApiTask(this, apiName, params, arrayListOf<Any>(key), 0).run()
    }

    fun stopApiRequests() {
        for (thread in alternativeItems) {
            thread.interrupt()
        }
        alternativeItems.clear()
        for (request in apiRequestList) {
            request.cancel()
        }
        apiRequestList.clear()
        alternativeRoutes.clear()
        isSearching = false
    }

    /** Fills the ride list from the journeys of getRouteSearchResult4, fastest first. */
    fun handleRideResult(body: String) {
        busResultItems.clear()
        rideResults.clear()
        if (!body.startsWith("[")) {
            return
        }
        val journeys = JSONArray(body)
        for (i in 0 until journeys.length()) {
            val journey = journeys.getJSONObject(i)
            val legs = journey.optJSONArray("ROUTES") ?: JSONArray()
            // A row the adapter binds as a journey (index -1): minutes and fare, then each leg's
            // company, special type and route under the fields the row reads for that leg.
            val item = RouteEtaState()
            item.legCount = journey.optInt("TOTAL_IMPED")
            item.walkTime = journey.optDouble("PRICE", 0.0)
            item.remark = journey.optString("REMARK")
            if (legs.length() > 0) {
                val first = legs.getJSONObject(0)
                item.hasEta = first.optString("COMPANY_CODE")
                item.stopIndex = first.optInt("SPECIAL_TYPE")
                item.eta = first.optString("ROUTE_NM")
                item.ori = first.optString("FR_NM")
                item.showEta = legs.length() > 1
                if (item.showEta) {
                    val second = legs.getJSONObject(1)
                    item.routeNo = second.optString("COMPANY_CODE")
                    item.routeIndex = second.optInt("SPECIAL_TYPE")
                    item.mtrRouteId = second.optString("ROUTE_NM")
                }
                item.showMtr = legs.length() > 2
                if (item.showMtr) {
                    val third = legs.getJSONObject(2)
                    item.fromStop = third.optString("COMPANY_CODE")
                    item.toStop = third.optInt("SPECIAL_TYPE")
                    item.companyCode = third.optString("ROUTE_NM")
                }
                val legEtas = listOf(item.leg1Eta, item.leg2Eta, item.leg3Eta)
                for (n in 0 until minOf(3, legs.length())) {
                    val leg = legs.getJSONObject(n)
                    val eta = legEtas[n]
                    eta.routeId = leg.optString("ROUTE_ID")
                    eta.routeSeq = leg.optString("ROUTE_SEQ")
                    eta.companyCode = leg.optString("COMPANY_CODE")
                    eta.fromStopId = leg.optString("FR_STOP_ID")
                    eta.toStopId = leg.optString("TO_STOP_ID")
                    eta.fromStopSeq = leg.optString("FR_STOP_SEQ")
                    eta.toStopSeq = leg.optString("TO_STOP_SEQ")
                    eta.fromMtrStopId = leg.optString("FR_MTR_STOP_ID")
                    eta.toMtrStopId = leg.optString("TO_MTR_STOP_ID")
                }
            }
            busResultItems.add(item)
            rideResults.add(journey)
        }
    }

    /** Fills the drive list and lines; false when the answer has no route. */
    fun showDriveResult(body: String): Boolean {
        driveResultItems.clear()
        driveLines.clear()
        borderLines.clear()
        driveLineList.segments.clear()
        driveLineBoderList.segments.clear()
        tollInfo.clear()
        roadTollInfo.clear()
        crossHarbourTollInfo.clear()
        parkNRideInfo.clear()
        restrictions.clear()
        if (!body.startsWith("{")) return false
        val result = JSONObject(body)
        driveAnswer = result
        activity.getRouteSearchView().tunnelSelected = result.has("cht")
        val steps = result.optJSONArray("STEPS") ?: return false
        if (steps.length() == 0) return false
        for (i in 0 until steps.length()) {
            val s = steps.getJSONObject(i)
            fun f(k: String) = s.optString(k)
            driveResultItems.add(ExitInfo(i, f("SIGN").firstOrNull() ?: ' ', f("NAME"), f("NUM"), f("EXIT"), f("DIST"), f("TIME"),
                s.optInt("TIME"), f("DESC"), f("TB"), s.optInt("TB"), f("TOLLS"), f("PED"), f("PERMIT"), f("VEHICLE_R"),
                f("VEHICLE_P"), f("TURN_R"), f("SS"), f("SMP"), f("JTL"), f("TL"), f("RID"), f("PNR"), f("CHT_NAME"),
                f("CHT_TOLLS"), f("CHT_ID"), f("TUNNEL_ETA")))
        }
        addLines(result.optJSONArray("LINE"), driveLines, borderLines, driveLineList, driveLineBoderList)
        val tolls = result.optJSONArray("TOLLS") ?: JSONArray()
        for (i in 0 until tolls.length()) {
            val t = tolls.getJSONObject(i)
            val id = t.optString("ID")
            val info = when (t.optString("TYPE")) {
                "roadToll" -> roadTollInfo
                "crossHarbourTunnelToll" -> crossHarbourTollInfo
                else -> tollInfo
            }
            info[id] = t.optString("TOLL_ID", id)
            info[id + "name"] = t.optString("NAME")
            info[id + "eta"] = t.optString("ETA")
            info[id + "html"] = t.optString("HTML")
        }
        val pnr = result.optJSONArray("PNR") ?: JSONArray()
        for (i in 0 until pnr.length()) {
            parkNRideInfo[pnr.getJSONObject(i).optString("ID")] = pnr.getJSONObject(i).toString()
        }
        val limits = result.optJSONArray("RESTRICTIONS") ?: JSONArray()
        for (i in 0 until limits.length()) {
            restrictions[i] = limits.getJSONObject(i)
        }
        driveRouteAdapter = RouteSearchDriveAdapter(activity, driveResultItems, RouteResultCallback(this, 3))
        binding.driveList.adapter = driveRouteAdapter
        return true
    }

    /** Fills the walking list and lines; false when the answer has no point. */
    fun parseWalkRoute(body: String): Boolean {
        walkResultItems.clear()
        if (!body.startsWith("{")) return false
        val result = JSONObject(body)
        val points = result.optJSONArray("POINTS") ?: return false
        if (points.length() == 0) return false
        // Each point's barrier-free flags, hours and remarks come from its step of textual_data, read as ResponseCallback reads them.
        val text = result.optJSONArray("textual_data") ?: JSONArray()
        for (i in 0 until points.length()) {
            val p = points.getJSONObject(i)
            val t = text.optJSONObject(i) ?: JSONObject()
            fun w(k: String) = t.optString(k, "N")
            fun oh(day: Int) = t.optString("oh_$day", "NA")
            val lMains = ArrayList<String>()
            if (t.has("l_main_0")) for (day in 0..7) lMains.add(t.getString("l_main_$day"))
            val rids = ArrayList<Int>()
            t.optJSONArray("rids")?.let { r -> for (k in 0 until r.length()) rids.add(r.getInt(k)) }
            walkResultItems.add(AccessInfo(i, t.optString("turning_point_index"), pointIcon(p), p.optString("DESC"), "", p.optString("DIST"),
                p.optJSONObject("TIME") ?: JSONObject(), p.optString("TYPE"), w("showWarningSlopes"), w("showWarningNarrow"),
                w("showWarningStair"), w("showWarningCrossing"), w("showWarningEscalator"), w("showWarningNoDropKerb"),
                w("showWarningPossibleObstacles"), w("showWarningRail"), w("showWarningNoLight"), t.optString("roadWarningText"), 0,
                oh(0), oh(1), oh(2), oh(3), oh(4), oh(5), oh(6), oh(7), lMains, result.optString("remarkOh"), result.optString("remarkLift"), rids))
        }
        walkLineList.segments.clear()
        walkLineBoderList.segments.clear()
        addLines(result.optJSONArray("LINE"), ArrayList(), ArrayList(), walkLineList, walkLineBoderList)
        lastSelectedTab = 40
        endLineIndex = if (result.optString("END_LINE").isEmpty()) 0 else 20
        offRouteLayer = if (result.optString("OFF_ROUTE").isEmpty()) 0 else 20
        retryCount = 0
        walkRouteAdapter = RouteSearchWalkingAdapter(activity, walkResultItems, false, true) { access ->
            if (access != null) onRouteItemClicked(access.seq)
        }
        binding.walkList.adapter = walkRouteAdapter
        return true
    }

    /** A walking or cycling point's row icon (the rows' pointNo is a drawable): the ends have theirs, the others their turn. */
    private fun pointIcon(p: JSONObject): Int = when (p.optString("TYPE")) {
        "ORIGIN" -> R.drawable.direction_ori_3x
        "DESTINATION" -> R.drawable.direction_dest_2x
        else -> UiHelper.getDirectionIcon(p.optString("DIR"))
    }

    private fun addLines(points: JSONArray?, lines: ArrayList<Polyline>, borders: ArrayList<Polyline>, layer: LineLayer, borderLayer: LineLayer) {
        if (points == null || points.length() < 2) return
        val path = ArrayList<Any>()
        for (i in 0 until points.length()) {
            path.add(points.get(i))
        }
        val border = Polyline((8 * density).toInt(), "border", path)
        val line = Polyline((5 * density).toInt(), "route", path)
        borders.add(border)
        lines.add(line)
        borderLayer.addSegment(border)
        layer.addSegment(line)
    }

    /** A tapped ride result opens its detail page. */
    fun onRouteSearchClick(route: RouteEtaState) {
        val index = busResultItems.indexOf(route)
        if (index < 0 || index >= rideResults.size) return
        selectedIndex = index
        val detail = activity.getRouteSearchP2PDetailView()
        detail.setupClickListeners()
        detail.setData(rideResults[index])
        MainActivity.showContentView(activity, detail.getView())
    }

    /** A tapped step of a walking, drive or cycling result moves the map to that step. */
    fun onRouteItemClicked(seq: Int) {
        selectedIndex = seq
        val layer = when (currentMode) {
            1 -> driveLineList
            2 -> walkLineList
            else -> cyclingLineList
        }
        val points = layer.segments.firstOrNull()?.points ?: return
        if (seq < 0 || seq >= points.size) return
        val point = points[seq] as? JSONArray ?: return
        activity.mapView().moveToZoom(point.getDouble(1), point.getDouble(0), 18)
    }

    /** The transport page around the given point, with every transport filter on. */
    fun searchWalkRouteAt(lat: Double, lon: Double) {
        val transportView = activity.requireTransportView()
        transportView.loadNearbyRoutes(lat, lon) { transportView.loadDataItems(it) }
        MainActivity.showContentView(activity, transportView.getExpandView())
    }

    fun updateLocation(location: Location?) {
        currentLocationLayer.clearMarkers()
        if (location != null) {
            currentLocationLayer.addMarker(Marker(location.latitude, location.longitude, "currentLocation"))
        }
    }

    /** The step pager of a walking, drive or cycling result: the header's arrows select the step before or after. */
    inner class StepSelector {
        fun select(index: Int) {
            val steps: List<Any> = when (currentMode) {
                1 -> driveResultItems
                2 -> walkResultItems
                else -> cyclingResultItems
            }
            if (index < 0 || index >= steps.size) return
            routeModeHolder?.let { it.bind(it.type, index, steps.size, steps[index]) }
            onRouteItemClicked(index)
        }
    }
    val pageSelector = StepSelector()

    /** The kind of search the tunnel dialog asks for ('T': a drive through the tunnel in Main.driveTunnel). */
    var searchMode = 'N'

    companion object {
        fun modeOf(mode: String) = when (mode) {
            "RIDE" -> 0
            "DRIVE", "DRIVE_NO_RESULT" -> 1
            "WALKING", "WALKING_NO_RESULT" -> 2
            "CYCLING" -> 3
            else -> -1
        }

        /** Form of startRouteSearch with Kotlin's default mask: bit 0 set keeps showLoading's default. */
        @JvmStatic
        fun startRouteSearch(panel: RouteSearchPanel, showLoading: Boolean, mask: Int) {
            panel.startRouteSearch(if (mask and 1 != 0) true else showLoading)
        }

        /** Fills the cycling list and lines from the answer of getCycling. */
        @JvmStatic
        fun showCyclingRoute(panel: RouteSearchPanel, body: String) {
            panel.cyclingRouteJson = body
            panel.cyclingResultItems.clear()
            panel.cyclingLineList.segments.clear()
            panel.cyclingLineBoderList.segments.clear()
            if (!body.startsWith("{")) return
            val result = JSONObject(body)
            val steps = result.optJSONArray("STEPS") ?: JSONArray()
            val points = ArrayList<AccessInfo>()
            for (i in 0 until steps.length()) {
                val s = steps.getJSONObject(i)
                val warnings = s.optJSONArray("WARNING_ICON") ?: JSONArray()
                panel.cyclingResultItems.add(RouteStep(i, s.optString("POINT_INDEX"), panel.pointIcon(s), s.optString("DESC"),
                    s.optString("DIST"), s.optString("TYPE"), s.optString("WARNING"), warnings))
                points.add(AccessInfo(i, panel.pointIcon(s), s.optString("DESC"), s.optString("DIST"), JSONObject(),
                    s.optString("TYPE"), ArrayList<Any>()))
            }
            panel.addLines(result.optJSONArray("LINE"), ArrayList(), ArrayList(), panel.cyclingLineList, panel.cyclingLineBoderList)
            panel.cyclingAdapter = RouteSearchWalkingAdapter(panel.activity, points, false, false) { access ->
                if (access != null) panel.onRouteItemClicked(access.seq)
            }
            panel.binding.cyclingList.adapter = panel.cyclingAdapter
            panel.binding.messageLabel.visibility = if (steps.length() == 0) View.VISIBLE else View.GONE
            if (steps.length() == 0) {
                panel.binding.messageLabel.text = panel.activity.getString(R.string.general_no_result)
            }
            panel.binding.cyclingList.setBackgroundColor(Color.TRANSPARENT)
        }
    }
    /** The last getCycling answer, which showCyclingRoute drew. */
    var cyclingRouteJson = ""
    /** Route ids the route-add dialog picked to add to the results. */
    val selectedRouteIDs = ArrayList<String>()
    /** Draws a cycling answer again (the last one, after routes were added). */
    fun refreshRoutes(body: String) = showCyclingRoute(this, body)
    // region how a search started from the form shows that it is loading (app.routesearch.RouteClickListener)
    /** 0: the activity's loading dialog; any other value: the progress view of the page. */
    var resultMode = 0
    // endregion
    // region what the ride options dialog (WalkingModeDismissListener) asks of the panel
    /** The options dialog closed: the result list takes touches again at full opacity. */
    fun onOptionsDismissed() = setContentAlpha(1f, true)
    /** Restyles the panel's labels for the options now chosen. */
    fun refreshOptionViews() = styleLabels()
    /** Before a search again: stops the searches under way and puts the ride options in busRouteJson. */
    fun prepareSearch() {
        stopApiRequests()
        busRouteJson.put("walkingMode", Main.rideWalkingMode).put("rideWalk", Main.rideWalk)
            .put("mtrPrefer", Main.mtrPrefer).put("transferPrefer", Main.transferPrefer)
    }
    // endregion
    // region the tunnel choice sheet (app.binding.TunnelDialog) of the drive's tunnel row
    /** The last getDriving answer: across the harbour it holds the trip by each crossing ("wht", "cht", "eht"). */
    var driveAnswer = JSONObject()
    // endregion
    // region the ride strip (routeModeLayout, shown in RIDE mode)
    /** The depart row (it opens the departure time sheet) and the ride option button (it opens the ride options sheet). */
    fun showRideOptions() {
        val strip = binding.routeModeLayout
        strip.removeAllViews()
        strip.addView(activity.routeSearchView.createOptionRow("Depart"), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val option = LayoutInflater.from(activity).inflate(R.layout.ride_option_button, strip, false)
        option.setOnClickListener { app.ui3.SetRideOptionDialog(activity).show() }
        strip.addView(option)
    }
    // endregion
}
