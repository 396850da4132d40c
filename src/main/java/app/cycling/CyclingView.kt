/*
 * Builds and runs a cycling map page inside the hosting activity: it shows a map with cycle
 * tracks, point layers and incident markers, a route search row, a header and a tab bar.
 * createView must run first, because it inflates the layout, creates the map and header and fills
 * the lateinit fields that almost every other member reads. refreshMap rebuilds the map from the
 * shared markers and incidentItems lists, with layers shown or hidden by the global Main flags.
 * startCallbacks and stopAutoRefresh schedule and cancel a repeating refresh on a main-thread
 * Handler. showMarkerPopup reads the pipe-separated text of a tapped marker and shows its image,
 * either from a cached file or after a download.
 */
package app.cycling

import android.graphics.Bitmap
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import android.graphics.BitmapFactory
import androidx.core.graphics.drawable.toBitmap
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import app.bookmark2.SwitchRunnable
import app.binding.CyclingViewBinding
import app.binding.ItemBinding
import app.binding.ItemCardBinding
import app.bottommenu.CyclingViewClickListener
import app.bottommenu.LocationSourceDispatcher
import app.bottommenu.TypedHandler
import app.callback.PoiByLocCallback
import app.cycle.cycleTrack
import app.cycle.districts
import app.cycle.isLoadingTracks
import app.cycle.loadCycleLines
import app.cycle.loadTcss
import app.listener.MapEventDispatcher
import app.map.marker.Marker
import app.map.marker.Overlay
import app.map2.MapOverlayController
import app.map2.MapTileUtils
import app.net.ApiCaller
import app.net.HttpRequest
import app.refresh.TrafficDialogs
import app.routesearch.CyclingController
import app.tasks.CyclingFetchTask
import app.tasks3.TaskRunnable
import app.ui.SpecialEffectsUtils
import app.ui3.LoadingDialog
import app.ui4.HeaderController
import app.ui4.HorizontalTabBar
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.util2.DispatchLambda
import app.util2.Helpers
import app.util2.UiHelper

/**
 * Holds one cycling page for the given activity. mainLayout, map, newHeaderView and the tab bar
 * fields are only set by createView, so calling updateLabels, refreshMap, applyThemeColors or the
 * cyclingView getter earlier throws UninitializedPropertyAccessException.
 */
class CyclingView(private val context: MainActivity) {
    val activity: MainActivity get() = context
    /**
     * Coroutines launched here run on the main thread. The parent is a plain Job, not a
     * SupervisorJob, so a child that fails cancels the scope and any sibling coroutines.
     */
    val scope = CoroutineScope(
        Job() + Dispatchers.Main
    )
    private val density = context.getResources().getDisplayMetrics().density
    private val inflater = LayoutInflater.from(context)
    /**
     * Point overlays drawn by refreshMap, which also resizes their text to the font level.
     * addMarkerIfAbsent keeps at most one entry per overlay type.
     */
    val markers = ArrayList<Overlay>()
    /**
     * Incident overlays. refreshMap gives the overlay at index i the layer name cycleTCSS_i and
     * lists every such layer as a top marker type.
     */
    var incidentItems = ArrayList<Overlay>()
    lateinit var mainLayout: CyclingViewBinding
    lateinit var map: MapOverlayController
    private val cycleTypes = arrayListOf("wind", "closeSoon", "closed", "opening", "other")
    private val screenRatio = UiHelper.getScreenRatio(Main.screenWidth, Main.screenHeight)
    val weatherView = ItemBinding.inflateIncidents(inflater)
    /**
     * Set by createView to the name of the view the page was opened from.
     */
    var currentSource: String = ""
    /** The search type the page's place search opens with ("" the plain place search). */
    var searchTag: String = ""
        private set
    val routeList = ArrayList<Any>()

    /**
     * Shared with the route search row. createView gives it its binding, and both updateLabels and
     * refreshLocations re-run its setupViews.
     */
    private val routeSearchController = CyclingController(context, 13)

    private var filterVisibility = ArrayList<Boolean>()
    private val source = ""

    /**
     * Created once, by the first startCallbacks call, and reused after that. stopAutoRefresh
     * removes its pending posts from handler.
     */
    lateinit var nextAPITaskRunnable: SwitchRunnable
    lateinit var newHeaderView: HeaderController

    /**
     * Starts empty, so the first updateLabels call only records the language and does not reload
     * cycle lines.
     */
    private var lastLanguage: String? = ""
    /**
     * showMarkerPopup checks tcssDirectory for a cached image but passes this name to the
     * download. The two names must stay equal for downloaded images to be found later.
     */
    private val cacheDirName = "TCSS"
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the folder is private to the app.
     */
    val tcssDirectory = context.getDir("TCSS", 0)
    /**
     * The keys are the same layer names that refreshMap passes to setLayerVisible.
     */
    private val cycleTypeAliases = mapOf<String?, String?>(
        "getCycParking" to "park",
        "cycleHubs" to "hub",
        "cycleScenes" to "scene",
        "cycleToilets" to "toilet"
    )

    /**
     * Set to true by stopAutoRefresh, whether or not a refresh runnable existed.
     */
    private var autoRefreshExited = false
    val handler = Handler(Looper.getMainLooper())
    /**
     * Delay used by startCallbacks when it posts nextAPITaskRunnable again.
     */
    val refreshIntervalMs = 60000L // 60 seconds

    lateinit var horizontalScrollView: HorizontalScrollView
    lateinit var horizontalScroll: HorizontalTabBar

    private val fetchTask = CyclingFetchTask(4, this)

    fun showMarkerPopup(context: MainActivity, marker: Marker) {
        val fields = marker.text.toString().split("|")
        val areaLabel = fields.get(0)
        val categoryIcon = fields.get(1)
        val categoryLabel = fields.get(2)
        val imageUrl = fields.get(3)
        val linkUrl = fields.get(4)

        // The bitmap is kept in a Ref so TcssImageCallback gets the same mutable holder. It starts
        // as the popup background drawable, and the !! throws if that drawable can't be loaded.
        val bgRef: Ref.ObjectRef<Bitmap?> = Ref.ObjectRef<Bitmap?>()
        bgRef.element = context.getDrawable(R.drawable.tcss_popup_bg)!!.toBitmap()

        // Determine local filename and file handle.
        val candidateFileName = if (imageUrl.indexOf("tcssCustImg_") < 0) imageUrl.substringAfterLast('/') else imageUrl.substring(imageUrl.indexOf("tcssCustImg_"))
        // candidateFileName is the tail of imageUrl from "tcssCustImg_" on. If the URL lacks that
        // marker, it is the URL's last path segment.
        val cachedImage = File(tcssDirectory, candidateFileName)
        UiHelper.logDebug("[cyc view] [tcss] fileName: " + candidateFileName)

        if (cachedImage.exists()) {
            // Local cached image: decode bitmap and display immediately.
            UiHelper.logDebug("[tcss] fileName: " + candidateFileName + " exists")
            val imageBytes = cachedImage.readBytes()
            // decodeByteArray returns null for bytes that are not a decodable image. The check
            // below then skips the dialog, and nothing is shown for this tap.
            val decodedImage = BitmapFactory.decodeByteArray(
                imageBytes,
                0,
                cachedImage.readBytes().size
            )
            if (decodedImage != null) {
                bgRef.element = decodedImage
                // Logs the decoded width and height joined with "|".
                app.text.SharedHelpers.logIntPair(
                    decodedImage.getWidth(),
                    "[cyc view] [tcss] img size: ",
                    decodedImage.getHeight(),
                    "|"
                )
                // Shows the cached image together with the marker's icon and label fields.
                TrafficDialogs.showBitmapDialog(
                    context,
                    decodedImage,
                    categoryIcon,
                    categoryLabel
                )
            }
        } else {
            // Not cached: download the image, the callback takes over when it is ready.
            UiHelper.logDebug("[tcss] fileName: " + candidateFileName + " not exists")
            val progress = context.loadingDialogHolder
            val loadingText = context.getString(R.string.general_loading)
            // The loading dialog appears before the request starts, so the user sees progress
            // while the image is fetched.
            LoadingDialog.show(
                progress,
                loadingText,
                true
            )
            val request = HttpRequest(imageUrl)
            // The callback receives the same file name and label fields that the cached path uses,
            // plus bgRef, which still holds the background bitmap.
            val callback = TcssImageCallback(
                candidateFileName,
                this,
                bgRef,
                context,
                categoryIcon,
                categoryLabel
            )
            // The download uses the same file name that the cache check above looks for.
            request.download(context, cacheDirName, candidateFileName, callback)
        }

        // Logs the area, icon and label fields joined by "|".
        Helpers.appendAndLog(
            SpecialEffectsUtils.concatFive(
                "[cyc view] call back data: ",
                areaLabel,
                "|",
                categoryIcon,
                "|"
            ), categoryLabel
        )
    }


    /**
     * Every read re-runs updateLabels, which can start a cycle line reload if the language
     * changed, and resets the root to MATCH_PARENT in both directions before returning it.
     */
    val cyclingView: LinearLayout
        get() {
            updateLabels()
            app.text.SharedHelpers.setLinearLayoutSize(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                mainLayout.cyclingView as LinearLayout
            )
            return mainLayout.cyclingView as LinearLayout
        }

    /**
     * The isInitialized check lets this run before startCallbacks has ever created the runnable,
     * without throwing.
     */
    fun stopAutoRefresh() {
        if (::nextAPITaskRunnable.isInitialized) {
            handler.removeCallbacks(nextAPITaskRunnable)
            UiHelper.printLog("Exit auto refresh")
        }
        autoRefreshExited = true
    }

    /**
     * Turns a palette index into a colour through UiHelper, using the activity as context.
     */
    fun getColor(index: Int): Int {
        return UiHelper.getColorResource(context, index)
    }

    /**
     * Every view here is cast with !!, so a binding that lacks one of these views throws
     * NullPointerException. Index 3 colours the route search row and the page; index 16 colours
     * the bottom bar and its label.
     */
    fun applyThemeColors() {
        (mainLayout.cyclingRouteSearchView as LinearLayout?)!!.setBackgroundColor(
            this.getColor(3)
        )
        UiHelper.applyBackgroundStyleOrDefault(
            (mainLayout.cyclingRouteSearchGoView as LinearLayout?)!!,
            50,
            62,
            3,
            context,
            null,
            96
        )
        (mainLayout.cyclingView as LinearLayout?)!!.setBackgroundColor(
            this.getColor(3)
        )
        (mainLayout.cyclingBottomLastUpdateLabel as TextView?)!!.setBackgroundColor(
            this.getColor(16)
        )
        (mainLayout.cyclingBottomContainerView as LinearLayout?)!!.setBackgroundColor(
            this.getColor(16)
        )
    }

    /**
     * Selects the tab first, so the scroll and the redraw that follow work on the new selection.
     */
    fun scrollToTab(index: Int) {
        horizontalScroll.setSelectedIndex(index)
        horizontalScroll.scrollToIndex(index, null)
        HorizontalTabBar.refreshTabs(horizontalScroll)
    }

    /**
     * Pushes the current Main.languageCode into the map, the header, the route search row and
     * every fixed label. The content descriptions add the talkback button suffix to each label.
     * The last-update text replaces every "{}" in the template with the stored date setting:
     * "Updated {}" with date D becomes "Updated D".
     */
    fun updateLabels() {
        this.map.setLanguage(Main.languageCode)
        this.newHeaderView.setHeaderLabel(context.getString(R.string.cycling_route_search_info_cb_track))
        this.newHeaderView.refreshLayout()
        routeSearchController.setupViews()
        routeSearchController.bindListeners()
        (this.mainLayout.cyclingBookmarks as TextView).setText(context.getString(R.string.cycling_bookmark))
        (this.mainLayout.cyclingNotice as TextView).setText(context.getString(R.string.cycling_notices))
        UiHelper.applyTextStyleDefaults(
            this.mainLayout.cyclingBookmarks as TextView,
            R.dimen.font_size_little_large,
            6,
            context,
            null,
            null,
            112
        )
        UiHelper.applyTextStyleDefaults(
            this.mainLayout.cyclingNotice as TextView,
            R.dimen.font_size_little_large,
            6,
            context,
            null,
            null,
            112
        )
        UiHelper.applyTextStyleDefaults(
            this.mainLayout.cyclingRouteSearchGoLabel as TextView,
            R.dimen.font_size_normal,
            6,
            context,
            null,
            null,
            112
        )
        UiHelper.applyTextStyleDefaults(
            this.mainLayout.cyclingBottomLastUpdateLabel as TextView,
            R.dimen.font_size_little_large,
            6,
            context,
            null,
            null,
            112
        )
        (this.mainLayout.cyclingBookmarkImage as ImageView).setColorFilter(this.getColor(26))
        (this.mainLayout.cyclingNoticeImage as ImageView).setColorFilter(this.getColor(26))
        (this.mainLayout.cyclingBookmarks as TextView).setContentDescription(context.getString(R.string.cycling_bookmark) + context.getString(R.string.talkback_button)) //收藏
        (this.mainLayout.cyclingNotice as TextView).setContentDescription(context.getString(R.string.cycling_notices) + context.getString(R.string.talkback_button)) //通知
        val lastUpdateTemplate = context.getString(R.string.general_last_update_template)
        val lastUpdate = lastUpdateTemplate
            .replace("{}", UiHelper.getRouteSetting(1, "CYCLE_DATA_SOURCE_DATE"))
        (this.mainLayout.cyclingBottomLastUpdateLabel as TextView).setText(lastUpdate)
        // Reloads cycle lines only when a language was recorded earlier and it differs from the
        // current one. For example, "A" followed by "B" triggers a reload, while the first call
        // (empty) or "A" again does not.
        if (lastLanguage != "" && lastLanguage != Main.languageCode) {
            loadCycleLines(
                context,
                DispatchLambda(this, TabLoader(this, 2))
            )
        }
        // Recorded after the check, so the next call compares against this language.
        lastLanguage = Main.languageCode
    }

    fun clearRouteSearch() {
        this.routeSearchController.clear()
    }

    /**
     * Calls stopAutoRefresh first, so calling this again does not leave two pending posts. The
     * first call creates the runnable and runs it at once on the calling thread. Later calls
     * reload the TCSS data only if the network is available, then post the runnable to run after
     * refreshIntervalMs.
     */
    fun startCallbacks() {
        stopAutoRefresh()
        UiHelper.printLog("startCallbacks 1")
        if (!::nextAPITaskRunnable.isInitialized) {
            UiHelper.printLog("startCallbacks 2")
            nextAPITaskRunnable = SwitchRunnable(16, this)
            nextAPITaskRunnable.run()
        } else {
            UiHelper.printLog("startCallbacks 4")
            if (UiHelper.isNetworkAvailable()) {
                loadTcss(
                    context,
                    TabLoader(this, 0)
                )
            }
            handler.postDelayed(nextAPITaskRunnable, refreshIntervalMs)
        }
    }


    /**
     * Fits the map to the district at targetIndex. Only indexes at or past the end of districts
     * are ignored.
     */
    fun openRouteAt(targetIndex: Int) {
        val regions = districts
        if (targetIndex >= regions.size) {
            return
        }
        val targetRegion = regions[targetIndex]
        // The first pair is the north-west corner (max latitude, min longitude); the second is the
        // south-east corner.
        map.setMapBounds(
            targetRegion.maxLatitude,
            targetRegion.minLongitude,
            targetRegion.minLatitude,
            targetRegion.maxLongitude
        )
    }

    /**
     * Scans every district and returns the name of the one with the smallest haversine distance to
     * the point. Because the test is a strict <, the earlier district wins a tie. With no
     * districts the result is "". For example, distances 300 and 120 return the second district's
     * name.
     */
    fun nearestSceneName(targetLatitude: Double, targetLongitude: Double): String? {
        var closestName: String? = ""
        // Start value larger than any great-circle distance on Earth, so the first district always
        // replaces it.
        var minimumDistance = 9.999999999E9
        val candidateRegions = districts
        for (candidate in candidateRegions) {
            val distanceMeters = MapTileUtils.haversineDistance(
                candidate.latitude,
                candidate.longitude,
                targetLatitude,
                targetLongitude
            )
            if (distanceMeters < minimumDistance) {
                closestName = candidate.name
                minimumDistance = distanceMeters
            }
        }
        return closestName
    }

    /**
     * Clears every overlay and draws them again, so it can be called repeatedly without
     * duplicating anything. The track line is skipped while tracks are still loading.
     */
    fun refreshMap() {
        map.clearAllOverlays()

        if (!isLoadingTracks) {
            map.addLine(cycleTrack)
        }
        map.clearMarkers()
        map.addMarkers(this.markers)
        map.addMarkers(this.incidentItems)
        val markerSize = 26.0f

        // Only entries of markers are resized to the font level; incident overlays keep their
        // size.
        val pair = MainActivity.fontSizeLevel
        val markers = this.markers
        if (!markers.isEmpty()) {
            val iterator = markers.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next() as Overlay
                item.updateFrontSize(pair, markerSize)
            }
        }
        // Each layer's visibility comes from the matching global flag in Main.
        map.drawLine("Cycle Track", Main.isCyclingTrack)
        map.setLayerVisible("getCycParking", Main.isCyclingParkingSpace)
        map.setLayerVisible("cycleHubs", Main.isCyclingHub)
        map.setLayerVisible("cycleScenes", Main.isCyclingScene)
        map.setLayerVisible("cycleToilets", Main.isCyclingToilet)

        // TCSS incidents are always made visible here, whatever the flag held before.
        Main.isCyclingTcss = true
        val aoTopMarkerTypes = arrayListOf<Array<String?>?>()
        if (this.incidentItems.size > 0) {
            // With two incidents this sets layers cycleTCSS_0 and cycleTCSS_1 visible and adds
            // both names as top marker types.
            for (i in 0..<incidentItems.size) {
                map.setLayerVisible(
                    app.text.SharedHelpers.prefixInt(i, "cycleTCSS_"),
                    Main.isCyclingTcss
                )
                aoTopMarkerTypes.add(arrayOf<String?>("cycleTCSS_" + i))
            }
        }
        // Called even when there are no incidents, so any earlier list of top marker types is
        // replaced by an empty one.
        map.setTopMarkerTypes(aoTopMarkerTypes)
    }

    // Looks up a child view of a freshly inflated layout, failing like generated view binding code.
    private fun <T : View> findRequiredView(root: View, id: Int): T {
        return ViewBindings.findChildViewById<T>(root, id)
            ?: throw NullPointerException(
                "Missing required view with ID: " + root.getResources().getResourceName(id)
            )
    }

    /**
     * Builds the whole page. It inflates the main and route search layouts and binds them, creates
     * the map, header and tab bar, wires their click handlers, then starts loading data. Each call
     * replaces the binding, map and header with new instances.
     */
    fun createView(fromView: String) {
        currentSource = fromView
        val mainViewRoot = inflater.inflate(R.layout.cycling_view, null, false)
        // Each lookup throws if its view is missing. Lookups whose result is not kept still check
        // that the view exists.
        val cyclingBookmarkImage =
            findRequiredView<ImageView>(mainViewRoot, R.id.cyclingBookmarkImage)
        val cyclingBookmarks =
            findRequiredView<TextView>(mainViewRoot, R.id.cyclingBookmarks)
        val bookmarkContainer =
            findRequiredView<LinearLayout>(mainViewRoot, R.id.cyclingBookmarksContainer)
        val lastModifiedContainer =
            findRequiredView<LinearLayout>(mainViewRoot, R.id.cycling_bottom_container_view)
        val lastModifiedStatusLabel =
            findRequiredView<TextView>(mainViewRoot, R.id.cycling_bottom_last_update_label)
        val headerFrameLayout =
            findRequiredView<LinearLayout>(mainViewRoot, R.id.cycling_header_view)
        val observatorySelectorList =
            findRequiredView<LinearLayout>(mainViewRoot, R.id.cycling_main_view)
        val noticeLabel =
            findRequiredView<TextView>(mainViewRoot, R.id.cyclingNotice)
        val messageContainer =
            findRequiredView<LinearLayout>(mainViewRoot, R.id.cyclingNoticeContainer)
        val volumeFilterContainer =
            findRequiredView<ImageView>(mainViewRoot, R.id.cyclingNoticeImage)
        findRequiredView<ImageView>(mainViewRoot, R.id.cycling_route_search_go_img)
        val searchButtonLabel =
            findRequiredView<TextView>(mainViewRoot, R.id.cycling_route_search_go_label)
        val infoCbLayout =
            findRequiredView<LinearLayout>(mainViewRoot, R.id.cycling_route_search_go_view)
        val routeSearchOdView =
            findRequiredView<LinearLayout>(mainViewRoot, R.id.cycling_route_search_od_view)
        val routeSearchBaseView =
            findRequiredView<LinearLayout>(mainViewRoot, R.id.cycling_route_search_view)
        val parentWnd = mainViewRoot as LinearLayout

        // The arguments are positional, so their order must match the CyclingViewBinding
        // constructor.
        mainLayout = CyclingViewBinding(
            cyclingBookmarkImage,
            cyclingBookmarks,
            bookmarkContainer,
            lastModifiedContainer,
            lastModifiedStatusLabel,
            headerFrameLayout,
            observatorySelectorList,
            noticeLabel,
            messageContainer,
            volumeFilterContainer,
            searchButtonLabel,
            infoCbLayout,
            routeSearchOdView,
            routeSearchBaseView,
            parentWnd
        )
        // setupMapView receives "cyclingView" as this page's map name.
        map = MapOverlayController(context)
        map.setupMapView("cyclingView")
        // Inflated with the controller's own inflater. Only part of its views go into the
        // ItemCardBinding built below.
        val routeSearchView = routeSearchController.inflater.inflate(
            R.layout.route_search_od_view,
            null,
            false
        )
        val ivSearchIcon =
            findRequiredView<ImageView>(routeSearchView, R.id.route_go_search_img)
        findRequiredView<EditText>(routeSearchView, R.id.route_search_dest_field)
        findRequiredView<ImageView>(routeSearchView, R.id.route_search_dest_point_edit_img)
        findRequiredView<LinearLayout>(routeSearchView, R.id.route_search_dest_point_edit_view)
        findRequiredView<LinearLayout>(routeSearchView, R.id.route_search_dest_point_view)
        findRequiredView<ImageView>(routeSearchView, R.id.route_search_include_point_close_img)
        findRequiredView<LinearLayout>(routeSearchView, R.id.route_search_include_point_close_view)
        findRequiredView<TextView>(routeSearchView, R.id.route_search_include_point_label)
        val rlGoFromCurr =
            findRequiredView<LinearLayout>(routeSearchView, R.id.route_search_include_point_view)
        findRequiredView<ImageView>(routeSearchView, R.id.route_search_od_dest_img)
        val tvGoOri =
            findRequiredView<TextView>(routeSearchView, R.id.route_search_od_dest_label)
        val rlGoOriDestView =
            findRequiredView<LinearLayout>(routeSearchView, R.id.route_search_od_ori_dest_view)
        findRequiredView<ImageView>(routeSearchView, R.id.route_search_od_ori_img)
        val tvWaiverRequest =
            findRequiredView<TextView>(routeSearchView, R.id.route_search_od_ori_label)
        val exShuffleLoopCount =
            findRequiredView<ImageView>(routeSearchView, R.id.route_search_od_reverse_img)
        val rlSwapStationsButton =
            findRequiredView<LinearLayout>(routeSearchView, R.id.route_search_od_reverse_view)
        val rlRouteSearchButton =
            findRequiredView<LinearLayout>(routeSearchView, R.id.route_search_od_search_view)
        val pv = routeSearchView as LinearLayout
        findRequiredView<EditText>(routeSearchView, R.id.route_search_ori_field)
        findRequiredView<ImageView>(routeSearchView, R.id.route_search_ori_point_edit_img)
        findRequiredView<LinearLayout>(routeSearchView, R.id.route_search_ori_point_edit_view)
        findRequiredView<LinearLayout>(routeSearchView, R.id.route_search_ori_point_view)

        routeSearchController.mainLayout = ItemCardBinding(
            ivSearchIcon, rlGoFromCurr, tvGoOri, rlGoOriDestView,
            tvWaiverRequest, exShuffleLoopCount, rlSwapStationsButton, rlRouteSearchButton, pv
        )
        // The include-point row stays hidden on this page.
        rlGoFromCurr.setVisibility(View.GONE)

        val routeActivity = routeSearchController.activity
        // Fills the origin and destination rows from the activity's current selection. Indexes 0
        // to 3 tell the click listener which row was tapped: origin, destination, swap or search.
        routeSearchController.mainLayout.badgeText.setText(routeActivity.selectedOriginName)
        routeSearchController.mainLayout.titleView.setText(routeActivity.selectedDestName)
        routeSearchController.mainLayout.badgeText.setOnClickListener(
            CyclingViewClickListener(routeSearchController, 0)
        )
        routeSearchController.mainLayout.titleView.setOnClickListener(
            CyclingViewClickListener(routeSearchController, 1)
        )
        val swapView = routeSearchController.mainLayout.rowTwo
        val swapImage = routeSearchController.activity.getString(R.string.route_search_reverse)
        val swapButtonLabel = routeSearchController.activity.getString(R.string.talkback_button)
        Helpers.setContentDescription(swapImage, swapButtonLabel, swapView)
        routeSearchController.mainLayout.rowTwo.setOnClickListener(
            CyclingViewClickListener(routeSearchController, 2)
        )
        val footer = routeSearchController.mainLayout.footerRow
        val routeSearchLabel =
            routeSearchController.activity.getString(R.string.route_search)
        val routeSearchLabel2 =
            routeSearchController.activity.getString(R.string.talkback_button)
        Helpers.setContentDescription(routeSearchLabel, routeSearchLabel2, footer)
        routeSearchController.mainLayout.footerRow.setOnClickListener(
            CyclingViewClickListener(routeSearchController, 3)
        )

        routeSearchController.setupViews()
        routeSearchController.bindListeners()
        // With a known location, sends getPoiByLoc with the body {"lang":…, "m":"pt",
        // "loc":{"lat":…, "lon":…}}. Any exception from sending is caught, so the rest of the page
        // still gets built.
        if (routeActivity.currentLocation != null) {
            val m = JSONObject()
            m.put("lang", Main.languageCode)
            m.put("m", "pt")
            val l = JSONObject()
            l.put("lat", routeActivity.currentLocation!!.latitude)
            l.put("lon", routeActivity.currentLocation!!.longitude)
            m.put("loc", l)
            try {
                ApiCaller.sendRequest(
                    routeSearchController.activity,
                    Main.hkeServerUrl,
                    "getPoiByLoc",
                    m,
                    PoiByLocCallback(17, routeSearchController)
                )
            } catch (e: Exception) {
            }
        }


        val ll = mainLayout.cyclingRouteSearchOdView as ViewGroup?
        app.text.SharedHelpers.setLinearLayoutSize(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            routeSearchController.mainLayout.actionRow
        )
        // The route search row fills the od container it is added to.
        ll!!.addView(routeSearchController.mainLayout.actionRow)

        val l = LocationSourceDispatcher(19, this)
        map.locationSource = l

        // applyThemeColors runs later in this method and sets this label's background again with
        // index 16, so that colour is the one that shows.
        val lastUpdateTemplate = context.getString(R.string.general_last_update_template)
        val lastUpdate = lastUpdateTemplate
            .replace("{}", UiHelper.getRouteSetting(1, "CYCLE_DATA_SOURCE_DATE"))
        (this.mainLayout.cyclingBottomLastUpdateLabel as TextView).setText(lastUpdate)
        (this.mainLayout.cyclingBottomLastUpdateLabel as TextView).setBackgroundColor(
            this.getColor(3)
        )

        // The header gets a back button, a home button on the left (handler index 0) and a filter
        // button on the right (handler index 1). It is then placed in the header container.
        newHeaderView = HeaderController(context)
        HeaderController.showBackButton(newHeaderView, true, 2)

        newHeaderView.setContentView(LinearLayout(context))
        newHeaderView.setLeftButton(
            CycleClickHandler(this, 0),
            R.drawable.bottom_home,
            true,
            true,
            81
        )
        newHeaderView.balanceRightButtons()
        newHeaderView.setRightButton(
            2,
            CycleClickHandler(this, 1),
            R.drawable.filter,
            "",
            true,
            false
        )
        newHeaderView.headerViews.rightButton.setContentDescription(
            context.getString(
                R.string.transport_type_filter
            )
        )

        val ml = mainLayout.cyclingHeaderView as ViewGroup?
        ml!!.addView(newHeaderView.getHeaderView())

        // The tab bar draws into its own HorizontalScrollView, and TypedHandler receives tab
        // selections.
        horizontalScrollView = HorizontalScrollView(context)
        horizontalScroll = HorizontalTabBar(
            context,
            horizontalScrollView
        )
        horizontalScroll.setTabSelectionListener(
            TypedHandler(23, this)
        )

        (this.mainLayout.cyclingMainView as LinearLayout?)!!.setBackgroundColor(0)
        (this.mainLayout.cyclingMainView as ViewGroup?)!!.addView(horizontalScrollView)

        val line = View(context)
        // -1 is MATCH_PARENT for the width. The height is 1 dp truncated to pixels; for example,
        // density 2.75 gives 2 px.
        line.setLayoutParams(LinearLayout.LayoutParams(-1, (1 * density).toInt()))
        line.setBackgroundColor(this.getColor(5))
        (this.mainLayout.cyclingMainView as LinearLayout).addView(line)

        (this.mainLayout.cyclingMainView as ViewGroup).addView(map.getMainLayout())
        map.getMainLayout()

        (this.mainLayout.cyclingNoticeContainer as LinearLayout).setOnClickListener(
            CycleClickHandler(this, 2)
        )
        (this.mainLayout.cyclingBookmarksContainer as LinearLayout).setOnClickListener(CycleClickHandler(this, 3))

        // The loading dialog shows before the delayed task and the track loader start.
        Helpers.showLoadingDialog(
            context,
            R.string.general_loading,
            "context.getString(R.string.general_loading)",
            context.loadingDialogHolder,
            true
        )
        // Runs the task 100 ms later on the activity's main handler, after this method has
        // returned.
        context.mainHandler.postDelayed(TaskRunnable(19, this), 100)

        // The track loader runs in this page's scope on the main dispatcher.
        scope.launch {
            TracksLoader(this@CyclingView).invoke(this)
        }
        //设置天气视图布局
        this.map.showWeatherView(
            context,
            this.scope,
            this.map,
            this.weatherView.incidentsView
        )

        // At this point lastLanguage is still empty, so this call only records the language.
        updateLabels()
        applyThemeColors()

        (this.mainLayout.cyclingRouteSearchGoView as LinearLayout?)!!.setOnClickListener(
            CycleClickHandler(this, 4)
        )
        (this.mainLayout.cyclingRouteSearchView as LinearLayout?)!!.setVisibility(View.GONE)
        // Map movement events go to MapEventDispatcher for this page.
        map.mapPositionTracker = MapEventDispatcher(12, this)
        (this.mainLayout.cyclingView as View?)!!.addOnAttachStateChangeListener(
            com.google.android.material.textfield.DetachListener(19, this)
        )
    }


    companion object {
        /**
         * Adds the overlay only if no entry of the same type exists, and logs which case happened.
         * With types ["A"], adding another "A" is ignored, while "B" is appended. The check is a
         * linear scan over markers.
         */
        fun addMarkerIfAbsent(cyclingView: CyclingView, overlay: Overlay) {
            val markerType = overlay.type
            val markerList = cyclingView.markers
            for (marker in markerList) {
                if (marker.type == markerType) {
                    val isSet = "[is_set] " + markerType + ": true"
                    UiHelper.logDebug(isSet)
                    return
                }
            }
            val isSet2 = "[is_set] " + markerType + ": false"
            UiHelper.logDebug(isSet2)
            markerList.add(overlay)
        }
    }

    /** The page's map once createView has made it, else null. */
    val mapOrNull: MapOverlayController? get() = if (::map.isInitialized) map else null
    // region the page opened at a point (advertising actions)
    fun initFrom(fromView: String) = createView(fromView)
    /** The page's root view. */
    fun rootView(): LinearLayout = mainLayout.cyclingView
    /** Centres the page's map on the point and redraws its markers there. */
    fun searchNearby(lat: Double, lon: Double) {
        // Zoom 18 is fixed. refreshMap then rebuilds every overlay, not only those near the point.
        map.centerMapAtZoom(lat, lon, 18)
        refreshMap()
    }

    // endregion
    /** Shows the current origin and destination again on the route search row. */
    fun refreshLocations() = routeSearchController.setupViews()
}
