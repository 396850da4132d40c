/*
 * Builds and runs a route detail screen. It reads a route and its stops from the local database,
 * lists the stops in a RecyclerView, puts numbered stop markers and the route's boundary on a map,
 * and fills a header with company, bookmark, headway and detail buttons. showRouteDetail is the
 * entry point: it inflates the binding, creates the header and map, attaches them to the
 * expand-view slots and then calls loadRouteInfo, which fills routeListData, the marker overlay
 * and the adapter. A tap on a stop goes through onStopClicked, which selects the stop, starts a
 * one-off or auto-refreshing ETA fetch and opens a long-press dialog on a second tap. Most members
 * read routeDetailsLayout, map and newHeaderView, so they must run only after showRouteDetail has
 * set them.
 */
package app.bottommenu

import app.model2.ConfigValue
import android.graphics.Bitmap
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

import app.ui2.DispatchClickListener
import app.ui2.RouteDetailAdapter
import app.ui2.SwitchClickListener
import app.ui2.BackClickListener
import app.ui4.HeaderController
import app.ui4.ExpandViewController
import databinding.RouteDetailViewBinding
import app.eta.EtaRequest
import app.carpark3.TrafficLinesHandler
import app.ui3.LongPressDialog
import app.listener.MapEventDispatcher
import app.ui.SpecialEffectsUtils
import app.map.marker.BitmapOverlay
import app.map.marker.LineLayer
import app.map.marker.TextMarker
import app.map2.MapOverlayController
import app.model2.RouteStopEta
import app.tasks.TaskRunnable
import app.tracking.TrackingToggleListener
import app.util2.Helpers
import app.util2.MainGlobals
import app.util2.UiHelper
import app.recycler.RecyclerViewUtils

import kotlin.jvm.internal.Ref

import org.json.JSONArray
import org.json.JSONObject

/**
 * Uses mainLayout, activity, viewName and the slot methods inherited from ExpandViewController to
 * place the header, the expand content and the map. One instance can show several routes in turn,
 * because showRouteDetail resets the selection state and builds a new binding, header and map on
 * each call.
 */
class RouteDetailView(main: MainActivity) : ExpandViewController(main) {
    val context: MainActivity get() = activity
    /**
     * Combines a fresh Job with Dispatchers.Main, so coroutines launched here start on the main
     * thread unless the code they run switches dispatcher.
     */
    private val scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * Replaced on every showRouteDetail call. Because it is lateinit, updateColors,
     * updateTextStyles and loadRouteInfo throw if they run before the first showRouteDetail has
     * assigned it.
     */
    lateinit var routeDetailsLayout: RouteDetailViewBinding
    private lateinit var newHeaderView: HeaderController
    private lateinit var leftListener: RouteActionListener
    private lateinit var rightListener: BookmarkClickListener
    /**
     * Holds the route id as text. showRouteDetail sets it from its Int argument, and fetchStopEta
     * passes it to the route-support and suspension checks.
     */
    var routeId = ""
    var routeName: String = ""
    /**
     * Set by showRouteDetail. The CCTV lookup in loadRouteInfo reads this field rather than its
     * own route_seq parameter, so the two must agree.
     */
    var routeSeq = 1
    /**
     * Filled from the TROUTE row in loadRouteInfo. It becomes "WTX" whenever that row's DISTRICT
     * is WTX, whatever COMPANY_CODE holds, and it decides the ETA checks, the header labels and
     * the GMB info button.
     */
    var companyCode: String = ""
    var routeType = ""
    var specialType: String = ""
    /**
     * True when TROUTE has a row for this route with IS_CIRCULAR_ORG=1. A circular route lists the
     * stops of every route sequence, and its title badge shows the circular text.
     */
    private var isCircular = false
    var originName: String = ""
    var destinationName: String = ""
    var hyperlink: String = ""
    /**
     * Holds one entry per stop row, in query order. loadRouteInfo clears it first, and it is
     * handed to RouteDetailAdapter; after the selected and checked flags change here, the code
     * calls notifyDataSetChanged.
     */
    val routeListData: ArrayList<RouteStopEta> = ArrayList<RouteStopEta>()
    /**
     * Keyed by company code. loadRouteInfo reads element 4 of an entry as a string resource id for
     * the header's left label.
     */
    private val transportInfo = UiHelper.cache
    var routeDetailAdapter: RouteDetailAdapter? = null

    /**
     * Both stay at -1.0 until selectStopItem copies in the chosen stop's coordinates.
     */
    var clickedLat: Double = -1.0
    var clickedLon: Double = -1.0

    init {
        // Runs when the view is constructed, so the theme colours are prepared before the field
        // initializers below run.
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
    }

    /**
     * Together with expandedItemIndex, this records which stop has already had its first tap.
     * onStopClicked opens the dialog only on a second tap of that same stop, or when the caller
     * passes stopExpand. -1 means no stop.
     */
    var stopExpanded: Boolean = false
    var expandedItemIndex: Int = -1

    /**
     * Names the screen that opened this view. "homeView" gives the left header button a home icon,
     * and "newQuickSearchDialog" adds a quick-search action record.
     */
    var sourceView: String = ""

    lateinit var map: MapOverlayController
    /**
     * Bounds of the shown route sequence's stops. They are filled from a MIN/MAX query in
     * loadRouteInfo and passed to map.setMapBounds.
     */
    var minLat: Double = 0.0
    var maxLat: Double = 0.0
    var minLon: Double = 0.0
    var maxLon: Double = 0.0
    private var isExpand = false
    /**
     * Created in onStopClicked only when ETA auto refresh is on. It is run once at once and then
     * added to the activity's auto-update task list.
     */
    private lateinit var autoUpdateRunnable: TaskRunnable
    var stopLayoutListener: WidthMatchLayoutListener? = null
    /**
     * The position in routeListData of the last chosen stop. The stop list scrolls to it after a
     * tap.
     */
    var selectedIndex = 0
    private var previousIndex = 0
    /**
     * A new dialog is built on every onStopClicked call, so this always refers to the dialog of
     * the latest tap.
     */
    lateinit var longPressDialog: LongPressDialog

    // Created only for their construction side effects
    init {
        RelativeLayout(main)
    }

    private val markerView: ImageView = ImageView(main)

    init {
        Handler(Looper.getMainLooper())
        ImageView(main)
    }

    private val routeOverlay = run {
        // The marker bitmap is decoded once per instance and scaled to a square of 25 * density
        // pixels, with filtering, before it is wrapped in the overlay that holds every stop's text
        // marker.
        val originalMarker = BitmapFactory.decodeResource(main.getResources(), R.drawable.direction_ori_3x)
        val size = (25 * density).toInt()
        val scaledMarker = Bitmap.createScaledBitmap(originalMarker, size, size, true)
        BitmapOverlay("route stop", scaledMarker, ArrayList())
    }
    /**
     * Maps an exact (lat, lon) pair to an "n/m" label for stops that share a position. Keys
     * compare doubles exactly, so stops a tiny distance apart count as distinct. The LinkedHashMap
     * keeps insertion order.
     */
    private val duplicateStops = LinkedHashMap<Pair<Double, Double>, String>()

    init {
        Handler(Looper.getMainLooper())
        // Kotlin runs initializers in declaration order, so this call happens once per
        // construction, after routeOverlay and duplicateStops exist.
        UiHelper.nextEtaServer()
    }

    /**
     * Holds one EtaRequest per stop, keyed by the stop's direction value as text. It is rebuilt in
     * loadRouteInfo, and stops sharing a direction value end up with a single entry.
     */
    val markerByStopSeq = HashMap<String, EtaRequest>()
    private var searchInput = ""

    private val TRACK_TITLE = "Route Detail Tracks"

    /**
     * The route path layer. loadRouteInfo and loadRouteLine clear its segments, and loadRouteLine
     * treats an empty list as a reason to fetch again.
     */
    val routeLine = LineLayer(TRACK_TITLE, ArrayList(), false)

    /**
     * Snapshots of the two route-line filter flags as they were at the last fetch. loadRouteLine
     * compares them with the current flags to decide whether a refetch is needed.
     */
    private var lastFilter1 = Main.showRouteLineType1
    private var lastFilter2 = Main.showRouteLineType2


    /**
     * Fetches the route path only when no segments are loaded or a filter flag has changed, and
     * only while the network is up. With segments already loaded and unchanged filters, or with no
     * network, the callback runs at once and nothing is fetched.
     */
    fun loadRouteLine(routeId: Int, routeSeq: Int, routeType: String, callback: () -> Unit) {
        SpecialEffectsUtils.logConcat("[route line] routeType: ", routeType)
        // A change to either flag since the last fetch counts, for example type 1 turned off after
        // a fetch made with it on.
        val filterChanged = (this.lastFilter1 != Main.showRouteLineType1) || (this.lastFilter2 != Main.showRouteLineType2)

        if (((routeLine.segments.size == 0) || filterChanged) && UiHelper.isNetworkAvailable()) {

            val stopSearchFilters = ArrayList<String>()
            // The filter list holds the route-type codes the user chose to show. Example: only
            // type 1 on gives ["1"], so routeType "2" is not in the filter.
            if (Main.showRouteLineType1) stopSearchFilters.add("1")
            if (Main.showRouteLineType2) stopSearchFilters.add("2")

            // The snapshots are updated before the route type is checked, so a filtered-out type
            // still counts as the new baseline.
            this.lastFilter1 = Main.showRouteLineType1
            this.lastFilter2 = Main.showRouteLineType2


            var routeTypeInFilter = false
            for (filter in stopSearchFilters) {
                if (filter == routeType) {
                    routeTypeInFilter = true
                    break
                }
            }

            // Cleared in both cases. When the route type is filtered out, no line remains, no
            // request is sent and this method does not call the callback.
            routeLine.segments.clear()


            if (routeTypeInFilter) {

                // Request shape: {"lang": <language>, "routes": [{"route_id": <id>, "route_seq":
                // <seq>}]}, with one route in the array.
                val requestJson = JSONObject()
                val routesArray = JSONArray()


                val routeParams = JSONObject()

                routeParams.put("route_id", routeId)
                routeParams.put("route_seq", routeSeq)

                routesArray.put(routeParams)


                requestJson.put("lang", Main.languageCode)
                requestJson.put("routes", routesArray)


                // The request runs on a new plain thread. The callback is handed to
                // BackClickListener instead of being called here.
                Thread(BackClickListener(this, requestJson, callback)).start()

            }
        } else {

            callback()
        }


    }


    /**
     * Reapplies fonts, colours, header layout and arrow icons, then redraws the stop list and any
     * dialog, panel or popup the activity is showing. It needs showRouteDetail to have set the
     * binding, header and map.
     */
    fun refreshViews() {

        updateTextStyles()
        updateColors()
        this.newHeaderView.refreshLayout()
        map.updateExpandViewColor()
        updateArrowIcons()
        this.routeDetailAdapter?.notifyDataSetChanged()

        if (context.isDialogShowing()) {
            context.getDialogView().refreshDialog()
        }
        if (context.isPanelShowing()) {
            context.getPanelView().refreshPanel()
        }
        if (context.isPopupShowing()) {
            context.getPopupView().refreshPopup()
        }
    }


    /**
     * Toggles the stop at index and clears every other stop, so at most one stop has selected and
     * checked set. Example: tapping index 2 while it is selected clears it, leaving none selected.
     * index must be within routeListData.
     */
    fun selectStopItem(index: Int) {

        val stops = this.routeListData
        this.clickedLat = stops[index].latitude
        this.clickedLon = stops[index].longitude

        val lat = this.clickedLat
        val lon = this.clickedLon
        val companyStr = this.companyCode
        val logMsg = StringBuilder()
        logMsg.append("ROUTE DETAIL ON CLICK TO ")
        logMsg.append(index)
        logMsg.append("||")
        logMsg.append(lat)
        logMsg.append("||")
        logMsg.append(lon)
        logMsg.append("|")
        logMsg.append(companyStr)
        val finalLog = logMsg.toString()

        UiHelper.logDebug(finalLog)
        // Asks the activity to switch layout before the flags change. What RouteActionCallback
        // does with 2 is decided in that class.
        val layoutSwitchListener = RouteActionCallback(this, 2)
        MainActivity.switchLayout(context, layoutSwitchListener)

        var idx = 0
        val size = stops.size
        if (0 < size) {
            do {
                if (idx == index) {

                    // Both flags flip together, so they stay equal for the chosen stop and false
                    // for all others.
                    stops[idx].selected = !stops[idx].selected
                    stops[idx].checked = !stops[idx].checked

                } else {

                    stops[idx].selected = false
                    stops[idx].checked = false
                }
                idx++
            } while (idx < size)
        }

        this.selectedIndex = index

    }

    /**
     * Starts the screen for one route direction. It rebuilds the binding, header and map, attaches
     * them to the inherited slots and then loads the route data. The order matters:
     * routeDetailsLayout, newHeaderView, rightListener and map must exist before
     * updateBookmarkButton, updateColors and loadRouteInfo use them.
     */
    fun showRouteDetail(
        route_id: Int,
        fromView: String,
        route_seq: Int,
        input: String
    ) {

        SpecialEffectsUtils.logConcat("Route Detail View FROM VIEW: ", fromView)


        val layout = RouteDetailViewBinding.inflate(LayoutInflater.from(context))

        routeDetailsLayout = layout


        // Colour 0 is fully transparent. The map view inside the binding is hidden (8 is
        // View.GONE) because the map is shown through MapOverlayController instead.
        layout.root.setBackgroundColor(0)
        routeDetailsLayout.routeDetailMapView.setVisibility(8)
        this.routeSeq = route_seq

        // Resets the selection state left over from a route shown before on this instance.
        this.selectedIndex = 0
        this.expandedItemIndex = -1
        this.sourceView = fromView
        this.routeId = route_id.toString()
        this.searchInput = input
        this.stopExpanded = false
        this.newHeaderView = HeaderController(context)
        HeaderController.showBackButton(this.newHeaderView, false, 0)
        HeaderController.resetHeaderLayout(this.newHeaderView)

        this.leftListener = RouteActionListener(this, 2)

        // The bookmark rows sit in a mutable holder that is passed to BookmarkClickListener, so
        // the listener and this method share the same element.
        val bookmarkRows = Ref.ObjectRef<Any?>()
        val bookmarkList = UiHelper.executeSql("SELECT * FROM e_bookmark_route WHERE routeId = ? AND routeSeq = ?",
            arrayListOf(
                hashMapOf('s' to route_id.toString()),
                hashMapOf('s' to route_seq.toString())
            ))
        bookmarkRows.element = bookmarkList

        // Any matching row in e_bookmark_route for this route id and sequence marks the route as
        // bookmarked and picks the filled bookmark icon.
        val isBookmarked = bookmarkList.size > 0

        this.rightListener = BookmarkClickListener(fromView, this, bookmarkRows, route_id, route_seq)

        val detailListener = RouteActionListener(this, 3)

        updateBookmarkButton(isBookmarked)


        this.newHeaderView.setRightButton(1,
            detailListener, R.drawable.route_detail_no_border,
            context.getString(R.string.transport_route_detail),
            false, true)

        UiHelper.loadRouteExtraRemark(this.routeId, this.routeSeq.toString(),
            "", "", context, routeDetailsLayout.extraRemark)

        // A new map controller is made for each shown route. It is marked not loaded until the map
        // reports otherwise, and its events are sent to this view through MapEventDispatcher.
        this.map = MapOverlayController(context)

        map.isMapLoaded = false

        val mapEventDispatcher = MapEventDispatcher(3, this)
        map.tracker = mapEventDispatcher


        // Map layer button; it is built here but never attached
        val sizeInDp = (35 * density).toInt()
        val layoutParams = RelativeLayout.LayoutParams(sizeInDp, sizeInDp)
        // 12 and 11 are RelativeLayout.ALIGN_PARENT_BOTTOM and ALIGN_PARENT_RIGHT, with bottom and
        // right margins scaled by density.
        layoutParams.addRule(12)
        layoutParams.addRule(11)
        layoutParams.bottomMargin = (24 * density).toInt()
        layoutParams.rightMargin = (60 * density).toInt()

        val buttonContainer = RelativeLayout(context)
        buttonContainer.layoutParams = layoutParams

        val backgroundImageView = ImageView(context)
        val bgParams = LinearLayout.LayoutParams(sizeInDp, sizeInDp)
        backgroundImageView.layoutParams = bgParams
        backgroundImageView.setImageResource(R.drawable.blur_circle)

        val iconSizeInDp = (28 * density).toInt()
        val imageView = ImageView(context)
        val imgParams = RelativeLayout.LayoutParams(iconSizeInDp, iconSizeInDp)
        // 13 is RelativeLayout.CENTER_IN_PARENT, which centres the 28 * density icon inside the 35
        // * density circle.
        imgParams.addRule(13)
        imageView.layoutParams = imgParams
        imageView.setImageResource(R.drawable.map_layer)

        buttonContainer.addView(backgroundImageView)
        buttonContainer.addView(imageView)

        buttonContainer.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        buttonContainer.contentDescription =
            context.getString(R.string.general_layer) + context.getString(R.string.talkback_button)

        map.setupMapView("routeDetailView")
        // The map shows its own layer button wired to RouteActionListener with code 4.
        map.showMapLayerButton(RouteActionListener(this, 4))



        map.updateLocationError(context)

        routeDetailsLayout.routeDetailContentView.setOnClickListener(RouteActionListener(this, 5))




        map.setItemClickListener(TrafficLinesHandler(2, this))
        val trackingHelper = TrackingToggleListener(2, this)
        map.setTrackingListener(trackingHelper)


        // Called before loadRouteInfo, so colours are applied once to the new binding here and
        // again after the route data is loaded.
        updateColors()

        val headerContainer = LinearLayout(context)
        val containerParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        headerContainer.orientation = LinearLayout.VERTICAL
        headerContainer.setPadding(0, 0, 0, 0)
        headerContainer.layoutParams = containerParams

        // The binding's root is cast to LinearLayout and wrapped in a vertical container that
        // fills its parent, and that container becomes the EXPAND slot.
        headerContainer.addView(routeDetailsLayout.rootView as LinearLayout)

        val layoutListener = com.google.android.material.textfield.TouchListener(4, this)

        // The click listeners are set up before map.addExpandView adds the expand view with this
        // touch listener.
        setupClickListeners()
        map.addExpandView(2, layoutListener)


        // Hides the inherited arrow and menu rows (8 is View.GONE).
        mainLayout.expandViewLinearArrowView.setVisibility(8)
        mainLayout.expandViewLinearMenuView.setVisibility(8)
        viewName = "routeDetailView"
        // Gives the inherited expand sizing the three height values 300, 0 and 500. The header,
        // expand content and map are then placed in their slots and the MENU slot is hidden.
        setHeightParams(300, 0, 500)
        attachViewToSlot(this.newHeaderView.getHeaderView(), "HEADER")
        attachViewToSlot(headerContainer, "EXPAND")
        setSlotVisible("MENU", false)

        attachViewToSlot(map.getMainLayout(), "MAIN")
        setExpandState(2)
        map.updateClickable("routeDetailView")

        // Runs only after the map and header exist, since it clears map markers and sets header
        // labels.
        loadRouteInfo(route_id, route_seq)

        val layoutBinding = mainLayout
        // These views are looked up inside the inherited expand content, and the !! assertions
        // require the layout to contain all three ids.
        val fromLabel = layoutBinding.expandViewLinearExpandContent.findViewById<TextView>(R.id.route_detail_from_label)!!
        val expandContentView = layoutBinding.expandViewLinearExpandContent
        val toLabel = expandContentView.findViewById<TextView>(R.id.route_detail_to_label)!!
        val stopView = expandContentView.findViewById<LinearLayout>(R.id.route_detail_stop_view)!!

        val layoutListenerOrigin = WidthMatchLayoutListener(fromLabel, toLabel, stopView, this)
        this.stopLayoutListener = layoutListenerOrigin

        // The listener is registered on stopView's view tree and also kept in stopLayoutListener,
        // so other code can reach it later.
        stopView.viewTreeObserver.addOnGlobalLayoutListener(layoutListenerOrigin)

        val attachListener = com.google.android.material.textfield.DetachListener(10, this)
        (layoutBinding.expandViewLinearView as LinearLayout).addOnAttachStateChangeListener(attachListener)
    }


    /**
     * Applies theme colours by index through getThemeColor2 to the arrow row, the expand content,
     * the binding's root and icons, and three rounded backgrounds. The arrow row always gets the
     * fixed colour #DDDDDD.
     */
    override fun updateColors() {

        val layoutBinding = mainLayout
        layoutBinding.expandViewLinearArrowView.setBackgroundColor(Color.parseColor("#DDDDDD"))

        layoutBinding.expandViewLinearExpandContent.setBackgroundColor(getThemeColor2(3))

        (routeDetailsLayout.rootView as LinearLayout).setBackgroundColor(getThemeColor2(3))

        (routeDetailsLayout.routeDetailImg1 as ImageView).setColorFilter(getThemeColor2(37))

        (routeDetailsLayout.routeDetailFromToImg as ImageView).setColorFilter(getThemeColor2(0))

        (routeDetailsLayout.routeDetailReverseImg as ImageView).setColorFilter(getThemeColor2(0))

        (routeDetailsLayout.routeDetailRemarkLineView as LinearLayout).setBackgroundColor(getThemeColor2(6))

        UiHelper.applyBackgroundStyleOrDefault(routeDetailsLayout.routeDetailContentView, 3, 6, 2, context, null, 96)
        UiHelper.applyBackgroundStyleOrDefault(routeDetailsLayout.routeDetailRemarkView as LinearLayout, 3, 0, 0, context, null, 96)
        UiHelper.applyBackgroundStyleOrDefault(routeDetailsLayout.routeDetailRecyclerLayoutView, 3, 37, 2, context, null, 96)

    }

    /**
     * Handles a tap on a stop. stopEta.seq is used straight as a routeListData index, so it must
     * equal the stop's position in the list. A first tap on a stop only marks it expanded; a
     * second tap on the same stop, or a call with stopExpand set, opens the long-press dialog.
     */
    fun onStopClicked(stopExpand: Boolean, stopEta: RouteStopEta, invTo: RouteStopEta?) {

        val itemNo = stopEta.seq
        // Clears the stored ETA text for the tapped stop before the fetch below writes a new one.
        this.routeListData[itemNo].remark = ""

        // Skipping this for the already-expanded stop keeps its selected flag from being toggled
        // off on the second tap.
        if (this.expandedItemIndex != itemNo) {
            selectStopItem(itemNo)
        }

        setExpandState(1)

        map.setDragHandlerIcon(0)

        val results1 = this.routeListData
        val results1Size = results1.size
        val stopSeq = stopEta.seq
        // Looks for the list position whose seq matches the tapped stop and stores it in
        // selectedIndex; the stop list scrolls to it at the end.
        if (0 <= results1Size) {
            var i = 0
            while (true) {
                if (results1[i].seq == stopSeq) {

                    this.selectedIndex = i
                    break
                }
                if (i == results1Size) {
                    break
                }
                i++
            }
        }

        val debugMsg = "[same stop] stopExpand: " + this.stopExpanded +
                " | expandItem: " + this.expandedItemIndex + " | itemNo: " + itemNo

        UiHelper.logDebug(debugMsg)


        val etaRequestLog = StringBuilder("Eta RES >>>> ROUTE DETAIL STOP ON:")
        val routeStopName = stopEta.stopName
        Helpers.appendAndLog(etaRequestLog, routeStopName)

        // Clears the activity's auto-update tasks first, so only the tapped stop's task runs
        // afterwards.
        context.clearAutoUpdateTasks()


        // With auto refresh on, the task runs at once and is then registered with the activity.
        // With it off, a single fetchStopEta call loads the ETA.
        if (Main.eTARefreshEnable) {
            this.autoUpdateRunnable = TaskRunnable(this, stopEta, 29, false)
            this.autoUpdateRunnable.run()

            val autoStopEtaTasks = context.autoUpdateTasks
            autoStopEtaTasks.add(this.autoUpdateRunnable)
        } else {
            fetchStopEta(stopEta)
        }

        map.updateOverlays(map, 16, "routeDetailView")


        this.longPressDialog = LongPressDialog(context)

        val bundle = JSONObject()
        bundle.put("LAT", stopEta.latitude)
        bundle.put("LON", stopEta.longitude)
        val selectedRouteId = stopEta.sortKey
        bundle.put("ROUTE_ID", selectedRouteId)
        bundle.put("ROUTE_SEQ", stopEta.stopSeq)
        bundle.put("ROUTE_NAME", stopEta.routeName)
        bundle.put("ROUTE_TYPE", stopEta.routeType)
        // Stop names can contain "<br>", which is turned into a space here. The loop below may put
        // the raw name back in place.
        bundle.put("STOP_NAME", routeStopName.replace("<br>", " "))
        val selectedStopId = stopEta.routeSeq
        bundle.put("FROM_STOP_ID", selectedStopId)
        val selectedDir = stopEta.direction
        bundle.put("FROM_STOP_SEQ", selectedDir)
        bundle.put("SPECIAL_TYPE", stopEta.specialType)
        // Stop names are built as "<n>. <name>" in loadRouteInfo, so this keeps the text after the
        // ". " separator. Example: "3. Central" gives "Central". With no "." indexOf returns -1
        // and only the first character is cut.
        bundle.put("LOC_NAME", routeStopName.substring(routeStopName.indexOf(".") + 2))
        bundle.put("ETA", stopEta.remark)
        bundle.put("CIRCULAR_LAST_STOP", false)
        bundle.put("STOP_INDEX", (itemNo + 1))
        bundle.put("secondRouteDetail", "N")
        bundle.put("STOP_NAME2", "")
        // When a second stop is given, its data goes in under the same keys with a "2" suffix, and
        // secondRouteDetail is switched to "Y".
        if (invTo != null) {
            bundle.put("LAT2", invTo.latitude)
            bundle.put("LON2", invTo.longitude)
            bundle.put("ROUTE_ID2", invTo.sortKey)
            bundle.put("ROUTE_SEQ2", invTo.stopSeq)
            bundle.put("ROUTE_NAME2", invTo.routeName)
            bundle.put("ROUTE_TYPE2", invTo.routeType)
            val invStopName = invTo.stopName
            bundle.put("STOP_NAME2", invStopName.replace("<br>", " "))
            bundle.put("FROM_STOP_ID2", invTo.routeSeq)
            bundle.put("FROM_STOP_SEQ2", invTo.direction)
            bundle.put("SPECIAL_TYPE2", invTo.specialType)
            bundle.put("LOC_NAME2", invStopName.substring(invStopName.indexOf(".") + 2))
            bundle.put("ETA2", invTo.remark)
            bundle.put("STOP_INDEX2", (invTo.seq + 1))
            bundle.put("secondRouteDetail", "Y")
        }


        // Example with 5 stops: itemNo 0 is first and itemNo 4 is last, because 4 + 1 equals the
        // list size.
        val isFirstItem = itemNo == 0
        val isLastItem = itemNo + 1 == this.routeListData.size

        bundle.put("ITEM_NO", itemNo)


        UiHelper.logDebug("dataItemClicked routeDetail stopName $routeStopName")

        for (item in this.routeListData) {
            // For every stop matching on sortKey, routeSeq and direction, STOP_NAME is replaced by
            // the raw name unless the tapped stop is last and not first. So only the last stop of
            // a list with more than one stop keeps the "<br>"-free name.
            if (selectedRouteId == item.sortKey && selectedStopId == item.routeSeq && selectedDir == item.direction) {

                val stopNameStr = item.stopName
                if (isFirstItem) {
                    bundle.put("STOP_NAME", stopNameStr)
                } else if (!isLastItem) {
                    bundle.put("STOP_NAME", stopNameStr)
                }
                UiHelper.logDebug("dataItemClicked STOP_NAME ${bundle.get("STOP_NAME")}")
            }
        }

        var showPti = false
        // The PTI lookup runs only in builds whose flavour is not "prod". A PTI id above 0 adds
        // mid and name to the bundle and adds the PTI dialog option.
        if (Main.buildFlavor != "prod") {
            val ptiId = UiHelper.findPtiIdByStopId(selectedStopId.toString())
            if (ptiId > 0) {
                val ptiInfo = UiHelper.getPtiMidAndName(ptiId)
                bundle.put("mid", ptiInfo.first as String)
                bundle.put("name", ptiInfo.second as String)
                showPti = true
            }
        }

        bundle.put("STOP_ID", selectedStopId)
        bundle.put("COMPANY_CODE", stopEta.companyCode)
        bundle.put("TYPE", "ROUTE_STOP")
        bundle.put("isBookmarked", false)
        bundle.put("isOdPti", showPti)

        // prepare the dialog options

        val dialogOptions = if (showPti) {

            arrayListOf("ROUTE_SEARCH", "SET_ORIGIN", "BOOKMARK", "MAP_LOC", "STREET_VIEW", "PTI")

        } else {
            arrayListOf("ROUTE_SEARCH", "SET_ORIGIN", "BOOKMARK", "MAP_LOC", "STREET_VIEW")
        }
        val longPressDialog = this.longPressDialog

        // Example: the first tap on stop 3 with stopExpand false sets stopExpanded and
        // expandedItemIndex to 3 without a dialog. A second tap on stop 3 meets this condition and
        // shows the dialog.
        if (this.stopExpanded && this.expandedItemIndex == itemNo) {
            longPressDialog.showDialog("routeDetailView", dialogOptions, bundle)
            UiHelper.logDebug("EtaRequest [rdv] @" + this.longPressDialog)
        } else if (stopExpand) {
            longPressDialog.showDialog("routeDetailView", dialogOptions, bundle)
            UiHelper.logDebug("EtaRequest [rdv] @" + this.longPressDialog)
        } else {
            this.stopExpanded = true
            this.expandedItemIndex = itemNo
        }


        // The adapter is only created when loadRouteInfo found stops, so this assertion needs a
        // non-empty route to have been loaded.
        this.routeDetailAdapter!!.notifyDataSetChanged()
        (routeDetailsLayout.routeDetailRecyclerView as RecyclerView).scrollToPosition(this.selectedIndex)

    }

    /**
     * Loads the ETA only when the company is not suspended, the company-specific support check
     * passes for FERRY, GMB, PI and RS, and neither the route id nor "<company>_<routeName>" is
     * suspended. Other companies skip the support check. Example: companyCode "GMB" with no GMB
     * support for this route falls through to the reset below.
     */
    fun fetchStopEta(stopEta: RouteStopEta) {
        Helpers.logConcat("company:", this.companyCode, " | routeName: ", this.routeName)
        val AedExist = context.isRouteSupported("FERRY", routeId)
        val changaloonExist = context.isRouteSupported("GMB", routeId)
        val routesfareExist = context.isRouteSupported("PI", routeId)
        val rsExist = context.isRouteSupported("RS", routeId)
        val etaSuspended = MainActivity.isEtaSuspended("routeId", routeId) ||
                MainActivity.isEtaSuspended("routeName", this.companyCode + "_" + this.routeName)

        val isWtxStop = MainActivity.isCompanyEtaSuspended(companyCode)

        if (!isWtxStop &&
            (companyCode != "FERRY" || AedExist) &&
            (companyCode != "GMB" || changaloonExist) &&
            (companyCode != "PI" || routesfareExist) &&
            (companyCode != "RS" || rsExist) &&
            !etaSuspended
        ) {
            // Load the stop ETA in the background
            scope.launch { RouteStopLoader(stopEta, this@RouteDetailView).load() }
            return
        }

        // When no ETA is loaded, every stop's checked flag is cleared and the adapter is told to
        // redraw.
        for (stop in this.routeListData) {
            stop.checked = false
            if (routeDetailAdapter != null) {
                routeDetailAdapter!!.notifyDataSetChanged()
            }
        }


    }

    /**
     * Adds the stop marker overlay to the map and turns on the layer named by the overlay's type.
     * loadRouteInfo calls it after filling and styling the overlay.
     */
    fun fixOverlays() {

        val baseLayer = map
        val overLayer = this.routeOverlay

        baseLayer.addMarkerList(overLayer)
        map.setLayerVisible(overLayer.type, true)

    }

    /**
     * Resolves theme colour number n through UiHelper for the current activity. The numbers are
     * indexes that UiHelper understands.
     */
    fun getThemeColor2(n: Int): Int {
        return UiHelper.getColorResource(context, n)
    }


    /**
     * Refreshes every view first, then sets the inherited expand view to -1 by -1 (MATCH_PARENT in
     * both directions) and returns it.
     */
    fun getExpandView(): LinearLayout {
        refreshViews()
        val layoutBinding = mainLayout
        app.text.SharedHelpers.setLinearLayoutSize(-1, -1, layoutBinding.expandViewLinearView as LinearLayout)


        return (layoutBinding.expandViewLinearView) as LinearLayout

    }

    /**
     * Matches stopId against stopSeq, routeId against routeSeq and seq against direction. Each
     * match triggers onStopClicked with stopExpand false, so a single match only marks that stop
     * expanded without opening the dialog.
     */
    fun selectStopByIds(stopId: Int, routeId: Int, seq: Int) {

        val stopList = this.routeListData
        val max = stopList.size
        for (j in 0 until max) {

            val stop = stopList[j]
            if (stop.stopSeq == stopId && stop.routeSeq == routeId && stop.direction == seq) {

                val selectedStop = stopList[j]
                onStopClicked(false, selectedStop, null)
            }
        }

    }


    /**
     * Fills the screen from the database for one route id and direction. In order it reads the
     * route row, builds the title badge and remark, sets the header and action views, loads the
     * stops into routeListData and the overlay, reads the bounds, and creates the adapter when
     * stops exist. It clears the markers, the overlay and the list first, so calling it again
     * replaces the data.
     */
    fun loadRouteInfo(route_id: Int, route_seq: Int) {
        map.clearMarkers()
        this.routeOverlay.removeAllMarkers()
        this.routeListData.clear()

        (routeDetailsLayout.routeDetailReverseView as LinearLayout).setVisibility(8)
        val wrapperList = arrayListOf(hashMapOf('l' to route_id.toString()))
        val dbVersion = Main.databaseHandle!!
        // Any TROUTE row for this route id with IS_CIRCULAR_ORG=1 makes the route circular.
        this.isCircular = UiHelper.queryDatabase("SELECT * FROM TROUTE WHERE ROUTE_ID=? AND IS_CIRCULAR_ORG=1 LIMIT 1", wrapperList, dbVersion).size > 0

        // Picks the fare-remark column for the current language: EN, SC, or the C column for any
        // other code.
        val languageCode = when {
            Main.languageCode == "EN" -> "FARE_REMARK_E"
            Main.languageCode == "SC" -> "FARE_REMARK_S"
            else -> "FARE_REMARK_C"
        }

        val sql = "SELECT COMPANY_CODE,DISTRICT " +
                ", ROUTE_TYPE" +
                ", SERVICE_MODE" +
                ", SPECIAL_TYPE" +
                ", ROUTE_NAMEE ROUTE_NAME_EN" +
                ", ROUTE_NAMEC ROUTE_NAME_TC" +
                ", ROUTE_NAMES ROUTE_NAME_SC" +
                ", LOC_START_NAMEE LOC_START_EN" +
                ", LOC_START_NAMEC LOC_START_TC" +
                ", LOC_START_NAMES LOC_START_SC" +
                ", LOC_END_NAMEE LOC_END_EN" +
                ", LOC_END_NAMEC LOC_END_TC" +
                ", LOC_END_NAMES LOC_END_SC" +
                ", HYPERLINK_E HYPERLINK_EN" +
                ", HYPERLINK_C HYPERLINK_TC" +
                ", HYPERLINK_S HYPERLINK_SC" +
                ", " + languageCode + " FARE_REMARK" + " FROM TROUTE WHERE ROUTE_ID=? LIMIT 1"

        val resultSql = arrayListOf(hashMapOf('l' to route_id.toString()))
        val dbHandle2 = Main.databaseHandle!!

        // The query is LIMIT 1, so the loop below runs at most once. With no row the route fields
        // keep their earlier values.
        val getRouteResults = UiHelper.queryDatabase(sql, resultSql, dbHandle2)

        routeDetailsLayout.routeDetailCircularTitle.setVisibility(8)
        routeDetailsLayout.routeDetailCircularTitle.setText("")

        if (this.isCircular) {

            routeDetailsLayout.routeDetailCircularTitle.setText(context.getString(R.string.general_circular_route))
            val circularText = routeDetailsLayout.routeDetailCircularTitle
            UiHelper.applyTextStyleDefaults(circularText, R.dimen.font_size_normal, 18, context, null, null, 112)

            // The badge background is copied from its constant state and mutated, so recolouring
            // it does not affect other views that share the drawable. It is purple for circular
            // routes and red when a special type is shown.
            val source = routeDetailsLayout.routeDetailCircularTitle.background.getConstantState()
            val copy = source!!.newDrawable().mutate()
            val gradient = copy as GradientDrawable
            gradient.setColor(Color.parseColor("#b130c2"))

            routeDetailsLayout.routeDetailCircularTitle.setBackground(gradient)

            routeDetailsLayout.routeDetailCircularTitle.setVisibility(0)
        } else {
            routeDetailsLayout.routeDetailCircularTitle.setVisibility(8)
        }

        var specialTypeName: String
        var district = ""
        for (i in 0 until getRouteResults.size) {
            this.companyCode = UiHelper.getResultField(i, "COMPANY_CODE", getRouteResults)!!
            district = UiHelper.getResultField(i, "DISTRICT", getRouteResults)!!
            if (UiHelper.getResultField(i, "DISTRICT", getRouteResults) == "WTX") {
                this.companyCode = "WTX"
            }
            this.routeType = UiHelper.getResultField(i, "ROUTE_TYPE", getRouteResults)!!
            this.specialType = app.text.SharedHelpers.checkedResultField(i, UiHelper.getResultField(i, "SERVICE_MODE", getRouteResults), "SPECIAL_TYPE", getRouteResults)
            this.routeName = Helpers.queryConcat(i, "ROUTE_NAME_", Main.languageCode, getRouteResults)
            // Direction 1 shows the start location as origin. Any other direction swaps them, so
            // the end location becomes the origin.
            if (route_seq == 1) {
                this.originName = Helpers.queryConcat(i, "LOC_START_", Main.languageCode, getRouteResults)
                this.destinationName = Helpers.queryConcat(i, "LOC_END_", Main.languageCode, getRouteResults)
            } else {
                this.destinationName = Helpers.queryConcat(i, "LOC_START_", Main.languageCode, getRouteResults)
                this.originName = Helpers.queryConcat(i, "LOC_END_", Main.languageCode, getRouteResults)
            }
            this.hyperlink = Helpers.queryConcat(i, "HYPERLINK_", Main.languageCode, getRouteResults)
        }



        val routeFormLabel: TextView = routeDetailsLayout.routeDetailSpecialRemarkLabel
        UiHelper.applyTextStyleDefaults(routeFormLabel, R.dimen.font_size_normal, 6, context, null, null, 112)
        routeDetailsLayout.routeDetailSpecialRemarkLabel.setTypeface(null, 1)

        val routeformBus: String
        // The fare remark is read only from row 0 and only when the query returned a row; an empty
        // column gives "".
        if (getRouteResults.size > 0) {
            val fareRemark = UiHelper.getResultField(0, "FARE_REMARK", getRouteResults)!!
            if (fareRemark.length > 0) {
                routeformBus = UiHelper.getResultField(0, "FARE_REMARK", getRouteResults)!!
            } else {
                routeformBus = ""
            }
        } else {
            routeformBus = ""
        }
        var secondRouteFormBus: String

        // The remark box is built only for a non-empty specialType. In that case specialType must
        // parse as an Int, because toInt() is called on it.
        if (specialType != "") {

            if (companyCode == "NLB") {

                if (specialType.toInt() == 1) {

                    specialTypeName = context.getString(R.string.route_info_special_type_nlb_short_1)

                } else if (specialType.toInt() == 2) {

                    specialTypeName = context.getString(R.string.route_info_special_type_nlb_short_2)

                } else if (specialType.toInt() == 3) {

                    specialTypeName = context.getString(R.string.route_info_special_type_nlb_short_3)

                } else {
                    specialTypeName = ""
                }

            } else {
                if (specialType.toInt() == 1) {

                    specialTypeName = context.getString(R.string.route_info_special_type_short_1)

                } else if (specialType.toInt() == 2) {

                    specialTypeName = context.getString(R.string.route_info_special_type_short_2)

                } else if (specialType.toInt() == 3) {

                    specialTypeName = context.getString(R.string.route_info_special_type_short_3)

                } else {
                    specialTypeName = ""
                }
            }
            // Fare remark lines are numbered "(1) ", "(2) ", ... and the special type follows them
            secondRouteFormBus = ""
            var count = 1
            if (routeformBus.trim() != "") {

                // String.split with a String splits on the literal text, so this splits on a
                // backslash followed by n, not on a newline. The parts are joined again with real
                // newlines.
                val indexBusRouteform: List<String> = routeformBus.split("\\n")
                var iIndex = 0
                while (iIndex < indexBusRouteform.size) {
                    if (indexBusRouteform[iIndex].trim() != "") {
                        if (secondRouteFormBus != "") {
                            secondRouteFormBus = Helpers.concat(secondRouteFormBus, "\n")
                        }
                        // Example: the remark text "Fare A\nFare B" (with a literal backslash-n)
                        // and specialType "1" give "(1) Fare A", "(2) Fare B" and "(3)" followed
                        // by the long special-type text, on three lines. Blank parts are skipped
                        // and do not use up a number.
                        secondRouteFormBus = secondRouteFormBus + "(" + count + ") " + indexBusRouteform[iIndex]
                        count++
                    }
                    iIndex++
                }
            }
            // A value of 0 or less adds no special-type line. A value other than 1, 2 or 3 adds a
            // numbered line with empty text.
            if (specialType.toInt() > 0) {
                if (secondRouteFormBus != "") {
                    secondRouteFormBus = Helpers.concat(secondRouteFormBus, "\n")
                }
                secondRouteFormBus = secondRouteFormBus + "(" + count + ") " + (if (companyCode == "NLB") {
                    if (specialType.toInt() == 1) {

                        context.getString(R.string.route_info_special_type_nlb_1)

                    } else if (specialType.toInt() == 2) {

                        context.getString(R.string.route_info_special_type_nlb_2)

                    } else if (specialType.toInt() == 3) {

                        context.getString(R.string.route_info_special_type_nlb_3)

                    } else {
                        ""
                    }
                } else {
                    if (specialType.toInt() == 1) {

                        context.getString(R.string.route_info_special_type_1)

                    } else if (specialType.toInt() == 2) {

                        context.getString(R.string.route_info_special_type_2)

                    } else if (specialType.toInt() == 3) {

                        context.getString(R.string.route_info_special_type_3)

                    } else {
                        ""
                    }
                })

            }

        } else {
            secondRouteFormBus = ""
            specialTypeName = ""
        }
        // The remark box is shown only when the numbered text is non-empty. A fare remark on a
        // route with no special type is therefore not shown.
        if (secondRouteFormBus != "") {
            (routeDetailsLayout.routeDetailRemarkView as LinearLayout).setVisibility(0)
            routeDetailsLayout.routeDetailSpecialRemarkLabel.setText(secondRouteFormBus)
        } else {
            (routeDetailsLayout.routeDetailRemarkView as LinearLayout).setVisibility(8)
        }
        if (specialTypeName.length > 0 && specialTypeName != "") {
            val ru = routeDetailsLayout.routeDetailCircularTitle
            UiHelper.applyTextStyleDefaults(ru, R.dimen.font_size_normal, 18, context, null, null, 112)

            val drawable = routeDetailsLayout.routeDetailCircularTitle.background.getConstantState()
            val bgGradientDrawable = drawable!!.newDrawable().mutate()

            val gradientDrawable = bgGradientDrawable as GradientDrawable
            gradientDrawable.setColor(Color.parseColor("#FF0000"))

            routeDetailsLayout.routeDetailCircularTitle.setBackground(gradientDrawable)
            routeDetailsLayout.routeDetailCircularTitle.setVisibility(0)
            // For a circular route the short special-type name is appended to the circular text
            // with the "and" string. English adds spaces around it and other languages join the
            // parts directly.
            if (this.isCircular) {
                if (Main.languageCode == "EN") {
                    routeDetailsLayout.routeDetailCircularTitle.setText(
                        (routeDetailsLayout.routeDetailCircularTitle.getText()).toString() + " " + context.getString(R.string.general_and) + " " + specialTypeName)
                } else {
                    routeDetailsLayout.routeDetailCircularTitle.setText(
                        (routeDetailsLayout.routeDetailCircularTitle.getText()).toString() + context.getString(R.string.general_and) + specialTypeName)
                }
            } else {
                routeDetailsLayout.routeDetailCircularTitle.setText(specialTypeName)
            }
        }
        // Chooses the action key to record. routeType "1" wins over the company checks, and no key
        // means nothing is recorded.
        val test1 = if (routeType == "1") {
            "RINFO_BUS_STOP_LIST"
        } else if (this.companyCode == "FERRY") {
            "RINFO_FERRY_STOP_LIST"
        } else if (this.companyCode == "GMB") {
            "RINFO_GMB_STOP_LIST"
        } else if (this.companyCode == "RS") {
            "RINFO_RS_STOP_LIST"
        } else {
            ""
        }
        if (test1.length > 0) {
            UiHelper.logDebug("recordAction [formView-RouteDetailView]: $sourceView")
            UiHelper.recordAction(test1)
            if (sourceView == "newQuickSearchDialog") {
                UiHelper.recordAction("QUICK_SEARCH_POPUP_RT&input=" + this.searchInput + "&loc=" + this.routeName + "&comp=" + this.companyCode + "&region=" + district)
                UiHelper.logDebug("recordAction [QUICK_SEARCH_POPUP_RT-RouteDetailView] input: " + this.searchInput + " | loc: " + this.routeName + " | comp: " + this.companyCode + " | region: " + district)
            }
        }
        SpecialEffectsUtils.logConcat("ROUTE DETAIL COMPANY CODE =", this.companyCode)
        SpecialEffectsUtils.logConcat("company = ", this.companyCode)
        if (this.companyCode == "GMB") {
            var districtPart = ""
            when (district) {
                "HKI" -> districtPart = context.getString(R.string.district_hk_short)
                "KLN" -> districtPart = context.getString(R.string.district_kl_short)
                "NT" -> districtPart = context.getString(R.string.district_nt_short)
            }

            // For GMB the left label adds a district abbreviation in brackets, empty for any
            // district other than HKI, KLN or NT. This path assumes transportInfo has a GMB entry,
            // while other companies get a label only when their code is in transportInfo.
            newHeaderView.setLeftLabel(context.getString((transportInfo[this.companyCode]!![4])) + "(" + districtPart + ")")

        } else if (this.transportInfo.containsKey(this.companyCode)) {

            newHeaderView.setLeftLabel(context.getString((transportInfo[this.companyCode]!![4])))

        }

        // TRAM, FERRY and XB routes get no route-name title; every company still gets its icon.
        if (this.companyCode != "TRAM" && this.companyCode != "FERRY" && this.companyCode != "XB") {
            newHeaderView.setLabelWithCompany(this.routeName, this.companyCode)
        }
        newHeaderView.setCompanyIcon(this.companyCode)

        (routeDetailsLayout.routeDetailOriLabel).setText(this.originName)
        (routeDetailsLayout.routeDetailDestLabel).setText(this.destinationName)
        // Only GMB routes show the info view, with RouteActionListener code 6 and its own
        // accessibility text.
        if (this.companyCode == "GMB") {
            routeDetailsLayout.routeDetailInfoView.setVisibility(0)
            routeDetailsLayout.routeDetailInfoView.setOnClickListener(RouteActionListener(this, 6))
            routeDetailsLayout.routeDetailInfoView.contentDescription = context.getString(R.string.route_detail_gmb_info_alt)
        } else {
            routeDetailsLayout.routeDetailInfoView.setVisibility(8)
        }




        val routeSqlAdapter = arrayListOf(hashMapOf('l' to route_id.toString()))
        val maxRouteSeq = MainGlobals.getDatabaseHandle()!!


        // The reverse button appears only for a non-circular route with MAX_ROUTE_SEQ 2 or a
        // circular route with MAX_ROUTE_SEQ 1. It otherwise stays hidden from the start of this
        // method.
        val routeDetails = UiHelper.queryDatabase("SELECT * FROM TROUTE WHERE ROUTE_ID=? AND " + "((IS_CIRCULAR_ORG = '0' AND MAX_ROUTE_SEQ = '2') OR " + "(IS_CIRCULAR_ORG = '1' AND MAX_ROUTE_SEQ = '1')) LIMIT 1", routeSqlAdapter, maxRouteSeq)

        for (j in 0 until routeDetails.size) {
            val str1 = UiHelper.getResultField(j, "ROUTE_ID", routeDetails)!!


            val target1 = routeDetailsLayout.routeDetailReverseView as LinearLayout
            Helpers.setContentDescription(context.getString(R.string.route_search_reverse), context.getString(R.string.talkback_button), target1)

            (routeDetailsLayout.routeDetailReverseView as LinearLayout).setOnClickListener(DispatchClickListener(str1, route_seq, this, 4))
            (routeDetailsLayout.routeDetailReverseView as LinearLayout).setVisibility(0)
        }

        val target2 = routeDetailsLayout.routeDetailCctvView
        Helpers.setContentDescription(context.getString(R.string.live_traffic_cctv_along_route), context.getString(R.string.talkback_button), target2)

        (routeDetailsLayout.routeDetailCctvView).setOnClickListener(SwitchClickListener(this, route_id, 14))
        (routeDetailsLayout.routeDetailView1 as LinearLayout).setOnClickListener(RouteActionListener(this, 0))
        ArrayList<Any>()

        // A circular route lists the stops of all its route sequences, ordered by sequence and
        // then stop; any other route lists only the requested direction.
        val queryResults = if (this.isCircular) {

            val routeIdMap = hashMapOf('l' to route_id.toString())
            val stringMapList = arrayListOf(routeIdMap)
            val dbHandleMem = MainGlobals.getDatabaseHandle()!!

            UiHelper.queryDatabase("SELECT rs.STOP_ID, rs.STOP_SEQ, rs.ROUTE_SEQ, rs.STOP_NAMEE STOP_NAME_EN, rs.STOP_NAMEC STOP_NAME_TC, rs.STOP_NAMES STOP_NAME_SC, s.LAT, s.LON FROM TRSTOP rs INNER JOIN TSTOP s ON rs.STOP_ID=s.STOP_ID " + " WHERE rs.ROUTE_ID=? ORDER BY rs.ROUTE_SEQ, rs.STOP_SEQ", stringMapList, dbHandleMem)
        } else {

            val stringMapList2 = arrayListOf(hashMapOf('l' to route_id.toString()), hashMapOf('l' to route_seq.toString()))
            val dbHandleMem = MainGlobals.getDatabaseHandle()!!

            UiHelper.queryDatabase("SELECT rs.STOP_ID, rs.STOP_SEQ, rs.ROUTE_SEQ, rs.STOP_NAMEE STOP_NAME_EN, rs.STOP_NAMEC STOP_NAME_TC, rs.STOP_NAMES STOP_NAME_SC, s.LAT, s.LON FROM TRSTOP rs INNER JOIN TSTOP s ON rs.STOP_ID=s.STOP_ID " + " WHERE rs.ROUTE_ID=? AND rs.ROUTE_SEQ=? ORDER BY rs.STOP_SEQ", stringMapList2, dbHandleMem)
        }

        // Stops sharing a position get one marker labelled "n/m"
        this.duplicateStops.clear()
        val max2 = queryResults.size
        var i2 = 0
        while (i2 < max2) {
            val isNotFirst = i2 != 0
            val isNotLast = i2 != queryResults.size - 1
            val stopId = UiHelper.getResultField(i2, "STOP_ID", queryResults)!!.toString()
            val index = i2 + 1
            // List names are numbered from 1 in query order, for example "1. " plus the name in
            // the current language.
            val stopName = "" + (index.toString()) + ". " + Helpers.queryConcat(i2, "STOP_NAME_", MainGlobals.getLanguageCode(), queryResults)
            val lat = UiHelper.getResultField(i2, "LAT", queryResults)!!.toDouble()
            val lon = UiHelper.getResultField(i2, "LON", queryResults)!!.toDouble()
            val stopSeq = app.text.SharedHelpers.resultFieldInt(i2, "STOP_SEQ", queryResults)
            val routeSeq = app.text.SharedHelpers.resultFieldInt(i2, "ROUTE_SEQ", queryResults)

            val rdLog = "Route Detail =" + stopId + "||" + stopName + "||" + lat + "||" + lon + "||" + stopSeq
            UiHelper.logDebug(rdLog)

            // The stop's position i2 is passed first; isNotFirst and isNotLast let the list know
            // which stops are at the two ends.
            this.routeListData.add(RouteStopEta(i2, stopName, lat, lon, isNotFirst, isNotLast, this.routeName, this.originName, this.destinationName, this.specialType, this.routeType, this.companyCode, route_id, routeSeq, (stopId.toInt()), stopSeq))

            val latLngPair = Pair(lat, lon)
            val sizeQuery = queryResults.size

            var duplicateFound = false
            // The first other row at the same position, if the position has no label yet, stores
            // "index/(q+1)" and suppresses this stop's plain marker. Example: stops 3 and 7 share
            // a position. Stop 3 stores "3/7" and gets no plain marker; stop 7 finds the key
            // already present, so it does get a plain "7" marker.
            for (q in 0 until sizeQuery) {
                if (q != i2) {
                    val latTest = UiHelper.getResultField(q, "LAT", queryResults)!!.toDouble()
                    val lonTest = UiHelper.getResultField(q, "LON", queryResults)!!.toDouble()
                    val queryLatTar = Pair(latTest, lonTest)
                    if (latLngPair == queryLatTar && !this.duplicateStops.containsKey(latLngPair)) {
                        this.duplicateStops.put(latLngPair, (index.toString()) + "/" + (q + 1))
                        duplicateFound = true
                    }
                }
            }
            if (!duplicateFound) {
                val text = index.toString()

                val textMarker = TextMarker(lat, lon, stopId, "", text)
                this.routeOverlay.addMarker(textMarker)

            }
            i2 = index
        }

        for (c in 0 until queryResults.size) {
            val latTest = UiHelper.getResultField(c, "LAT", queryResults)!!.toDouble()
            val lonTest = UiHelper.getResultField(c, "LON", queryResults)!!.toDouble()
            val positionPair = Pair(latTest, lonTest)

            val stopId = UiHelper.getResultField(c, "STOP_ID", queryResults)!!.toString()
            val duplicateLabel = duplicateStops.get(positionPair)
            // Adds each "n/m" marker once, at the stop whose number starts the label. In the
            // example, c=2 adds "3/7" and c=6 is skipped. The "/" in the prefix keeps stop 1 from
            // matching a label such as "11/12".
            if (duplicateLabel == null || !duplicateLabel.startsWith((c + 1).toString() + "/")) continue

            val textMarker = TextMarker(latTest, lonTest, stopId, "", duplicateLabel)
            this.routeOverlay.addMarker(textMarker)
        }


        val mapsList = arrayListOf(hashMapOf('l' to route_id.toString()), hashMapOf('l' to route_seq.toString()))
        val secondMaxRouteSeq = MainGlobals.getDatabaseHandle()!!
        // The bounds come only from the requested direction, even for a circular route whose list
        // holds every direction.
        val maxLatList = UiHelper.queryDatabase("SELECT MIN(s.LAT) AS MIN_LAT, MAX(s.LAT) AS MAX_LAT, MIN(s.LON) AS MIN_LON, MAX(s.LON) AS MAX_LON FROM TRSTOP rs INNER JOIN TSTOP s ON rs.STOP_ID = s.STOP_ID WHERE rs.ROUTE_ID = ? AND rs.ROUTE_SEQ = ?", mapsList, secondMaxRouteSeq)

        val maxLatListSize = maxLatList.size
        for (g2 in 0 until maxLatListSize) {

            try {
                this.minLat = java.lang.Double.parseDouble(UiHelper.getResultField(g2, "MIN_LAT", maxLatList)!!)
                this.maxLat = java.lang.Double.parseDouble(UiHelper.getResultField(g2, "MAX_LAT", maxLatList)!!)
                this.minLon = java.lang.Double.parseDouble(UiHelper.getResultField(g2, "MIN_LON", maxLatList)!!)
                this.maxLon = java.lang.Double.parseDouble(UiHelper.getResultField(g2, "MAX_LON", maxLatList)!!)
            } catch (unused: NumberFormatException) {
                // A value that cannot be parsed replaces all four bounds with these fixed
                // coordinates.
                this.minLat = 22.29203
                this.maxLat = 22.30307
                this.minLon = 114.16434
                this.maxLon = 114.17773
            }
        }




        val boundBuilder = StringBuilder("Route Boundary =")
        boundBuilder.append(this.minLat)
        boundBuilder.append("||")
        boundBuilder.append(this.maxLat)
        boundBuilder.append("||")
        boundBuilder.append(this.minLon)
        boundBuilder.append("||")
        boundBuilder.append(this.maxLon)
        val boundMessage = boundBuilder.toString()
        UiHelper.logDebug(boundMessage)
        val mapsList2 = arrayListOf(hashMapOf('l' to route_id.toString()), hashMapOf('l' to this.routeSeq.toString()))
        val cctvDbHandle = MainGlobals.getDatabaseHandle()!!

        // The CCTV button is shown only when CCTV_ROUTE has a row for this route and the routeSeq
        // field.
        if (UiHelper.queryDatabase("SELECT * FROM CCTV_ROUTE WHERE ROUTE_ID=? AND ROUTE_SEQ=? LIMIT 1", mapsList2, cctvDbHandle).size > 0) {
            (routeDetailsLayout.routeDetailCctvView).setVisibility(0)
        } else {
            (routeDetailsLayout.routeDetailCctvView).setVisibility(8)
        }
        var currentHeadwayServers: List<String> = Main.headwayServers
        // When no headway servers are cached, the PT_HEADWAY_AVAIL config value is split on "|"
        // and stored back in Main. Example: "A|B" gives ["A", "B"].
        if (currentHeadwayServers.isEmpty() && Main.routeCache.get("PT_HEADWAY_AVAIL") != null) {


            val onlineConfig = Main.routeCache.get("PT_HEADWAY_AVAIL")!!

            currentHeadwayServers = (onlineConfig as ConfigValue).value.split("|")
            Main.headwayServers = currentHeadwayServers

        }


        if (!currentHeadwayServers.isEmpty()) {
            // Each entry equal to the company code sets header button slot 0 to the headway
            // button.
            for (headwayCompany in currentHeadwayServers) {
                if (this.companyCode == headwayCompany) {
                    val routeActionListener = RouteActionListener(this, 1)
                    val string = context.getString(R.string.route_detail_headway)
                    newHeaderView.setRightButton(0,
                        routeActionListener, R.drawable.ic_open_hour, string, false, false)
                }
            }

        }
        updateTextStyles()
        updateColors()


        // The adapter, the stop-list setup and the background request only happen when stops were
        // found, so routeDetailAdapter stays as it was for an empty route.
        if (this.routeListData.size != 0) {
            val h = JSONObject()
            val json = Ref.ObjectRef<JSONArray>()
            json.element = JSONArray()
            h.put("routeId", (this.routeListData[0].sortKey))
            h.put("routeSeq", (this.routeListData[0].stopSeq))

            h.put("lang", Main.languageCode)


            val routeListCallback = RouteListCallback(this, 0)



            // The adapter gets the holder's empty JSONArray. The same holder then goes to
            // BackClickListener on a new thread, so both refer to the same element.
            this.routeDetailAdapter = RouteDetailAdapter(context, this.routeListData, json.element, routeListCallback)
            (routeDetailsLayout.routeDetailRecyclerView as RecyclerView).setAdapter(this.routeDetailAdapter)

            RecyclerViewUtils.setLinearLayout(routeDetailsLayout.routeDetailRecyclerView as RecyclerView, 1)
            (routeDetailsLayout.routeDetailCircleImgTop as ImageView).setColorFilter(getThemeColor2(0))
            (routeDetailsLayout.routeDetailCircleImgBottom as ImageView).setColorFilter(getThemeColor2(0))



            val taskRunnable3 = BackClickListener(this, h, json, 12)
            Thread(taskRunnable3).start()

            this.markerByStopSeq.clear()
            for (routeStopEta in this.routeListData) {
                this.markerByStopSeq.put(routeStopEta.direction.toString(), EtaRequest(context, "routeDetailView"))
            }

        }

        // The overlay's index and priority take theme colour numbers 18 and 26, and its font size
        // is 12 times the screen density. Its anchor is the marker's centre.
        this.routeOverlay.scale = 1.0
        val routeMarkerColor = getThemeColor2(18)
        this.routeOverlay.index = routeMarkerColor
        val routeMarkerFontSize = getThemeColor2(26)

        this.routeOverlay.priority = routeMarkerFontSize
        val markerPosition = "above"
        this.routeOverlay.caption = markerPosition


        this.routeOverlay.fontSize = (context.getResources().getDisplayMetrics().density * 12.0f)
        this.routeOverlay.setAnchor(Pair(0.5f, 0.5f))
        this.routeLine.segments.clear()


        // Both branches add the overlay and set the map bounds, and only test mode also loads the
        // route line.
        if (UiHelper.isTestMode()) {
            fixOverlays()
            map.setMapBounds(this.minLat, this.minLon, this.maxLat, this.maxLon)


            val callback = RouteActionCallback(this, 0)
            loadRouteLine(route_id, route_seq, routeType, callback)

        } else {
            fixOverlays()
            map.setMapBounds(this.minLat, this.minLon, this.maxLat, this.maxLon)

        }
    }

    /**
     * Sets header slot 2 to the bookmark button with rightListener. A bookmarked route gets the
     * filled icon and the flag true; both states use the same add-bookmark label.
     */
    fun updateBookmarkButton(isBookmarked: Boolean) {
        val context = this.context
        if (isBookmarked) {
            HeaderController.addRightButton(newHeaderView, 2,
                rightListener,
                R.drawable.shortcut_bookmark,
                context.getString(R.string.general_add_bookmark),
                true, 0)
        } else {
            HeaderController.addRightButton(newHeaderView, 2,
                rightListener,
                R.drawable.bookmark,
                context.getString(R.string.general_add_bookmark),
                false, 0)
        }
    }

    /**
     * Sets the map's language and the label fonts, then picks the left header icon: home when the
     * view was opened from "homeView", back otherwise. It reads map, so it must run after
     * showRouteDetail has created the map.
     */
    fun updateTextStyles() {
        map.setLanguage(Main.languageCode)
        UiHelper.applyBackgroundStyleOrDefault(routeDetailsLayout.routeDetailLabel, 11, 2, 3, context, null, 96)


        val originLabel = routeDetailsLayout.routeDetailRemarkLabel
        UiHelper.applyTextStyleDefaults(originLabel, R.dimen.font_size_normal, 6, context, null, null, 112)
        val originFromLabel = routeDetailsLayout.routeDetailFromLabel
        UiHelper.applyTextStyleDefaults(originFromLabel, R.dimen.font_size_little_small, 6, context, null, null, 112)
        val origin = routeDetailsLayout.routeDetailOriLabel
        UiHelper.applyTextStyleDefaults(origin, R.dimen.font_size_normal, 6, context, null, null, 112)
        val originFrom = routeDetailsLayout.routeDetailToLabel as TextView
        UiHelper.applyTextStyleDefaults(originFrom, R.dimen.font_size_little_small, 6, context, null, null, 112)
        val destinationLabel = routeDetailsLayout.routeDetailDestLabel
        UiHelper.applyTextStyleDefaults(destinationLabel, R.dimen.font_size_normal, 6, context, null, null, 112)
        val routeLabel = routeDetailsLayout.routeDetailLabel
        UiHelper.applyTextStyleDefaults(routeLabel, R.dimen.font_size_normal, 2, context, null, null, 112)

        if (sourceView == "homeView") {
            HeaderController.configureLeftButton(newHeaderView, this.leftListener, R.drawable.bottom_home, true)
        } else {
            HeaderController.configureLeftButton(newHeaderView, this.leftListener, R.drawable.back, false)
        }




    }

    companion object {
    }

    // region the full-screen map button under the names ExpandViewController.updateFullScreenButton uses
    /** Whether the map has the whole screen; updateFullScreenButton flips it with the icon. */
    var isFullScreenMap = false
    /** The full-screen map button's icon (this screen does not put the button on its map itself). */
    val zoomImg: ImageView by lazy { ImageView(activity) }
    // endregion
}
