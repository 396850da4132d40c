/*
 * Builds and runs an on-street parking screen. Construction inflates two layouts and throws
 * NullPointerException naming the first required child it cannot find. initialize then builds the
 * header, a new map controller, the filter panel and a floating layer button, wires the listeners,
 * centres the map and styles the screen. refreshMap and reload read the map centre and zoom again
 * from MainActivity.F3, G3 and H3, and showLocation records the pin, zoom and time before
 * redrawing driving overlays. updateFilterText copies the filter switches from shared preferences
 * into Main and shows them as a text summary. Call initialize before any other public method,
 * because map and filterLayout are lateinit and most methods use them.
 */
package app.carpark3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView


import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

import app.transport.AutoUpdateTask

import app.ui3.SettingClickListener
import app.ui3.SimpleSearchDialog

import app.ui.SpecialEffectsUtils
import app.util2.Helpers
import app.util2.UiHelper
import app.ui4.HeaderController
import app.map.overlays.MapLayerController
import app.map2.MapOverlayController
import app.bridge2.DispatchAdapter
import app.listener.MapEventDispatcher
import app.binding.ItemBinding

import layouts.CyclingController
import util.ViewFinder
import requests.CacheRequest
import app.text.SharedHelpers

/**
 * Owns the screen's views, map controller and handlers for one MainActivity. Property initializers
 * and both init blocks run top to bottom, so the main layout is checked before topBar,
 * mapContainer and weatherView are created.
 */
class OnStreetParkingView(private val activity_: MainActivity) {
    val activity: MainActivity get() = activity_
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others, and
     * Dispatchers.Main runs them on the UI thread. This scope is handed to the map's incidents
     * view in initialize.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Pixels per dp, used to size the layer button and its margins. For example, at 2.0 a 35 dp
     * size becomes 70 px.
     */
    private val density = activity_.resources.displayMetrics.density
    private val mainLayout: OnStreetParkingViewBinding

    init {
        UiHelper.themeName(Main.currentTheme, Main.currentMode)
        val inflater = LayoutInflater.from(activity_)
        val rootView = inflater.inflate(R.layout.on_street_parking_view, null, false)
        // Builds the exception for a lookup that failed, using the resource name of the id instead
        // of the raw number so the message says which child is missing.
        val missingView = { id: Int ->
            NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
        }
        // Each required child is looked up in turn; the first missing one aborts the construction
        val bottomContainer = ViewFinder.findChildView<LinearLayout>(rootView, R.id.onStreetParkingBottomContainer)
            ?: throw missingView(R.id.onStreetParkingBottomContainer)
        val filterContainer = ViewFinder.findChildView<LinearLayout>(rootView, R.id.onStreetParkingFilterLayout)
            ?: throw missingView(R.id.onStreetParkingFilterLayout)
        val fullMapView = ViewFinder.findChildView<LinearLayout>(rootView, R.id.onStreetParkingFullMapView)
            ?: throw missingView(R.id.onStreetParkingFullMapView)
        val headerView = ViewFinder.findChildView<LinearLayout>(rootView, R.id.on_street_parking_header_view)
            ?: throw missingView(R.id.on_street_parking_header_view)
        val mapFab = ViewFinder.findChildView<LinearLayout>(rootView, R.id.onStreetParkingMapFab)
            ?: throw missingView(R.id.onStreetParkingMapFab)
        val mapView = ViewFinder.findChildView<LinearLayout>(rootView, R.id.on_street_parking_map_view)
            ?: throw missingView(R.id.on_street_parking_map_view)
        val searchGoView = ViewFinder.findChildView<LinearLayout>(rootView, R.id.on_street_parking_search_go_view)
            ?: throw missingView(R.id.on_street_parking_search_go_view)
        val searchImage = ViewFinder.findChildView<ImageView>(rootView, R.id.on_street_parking_search_img)
            ?: throw missingView(R.id.on_street_parking_search_img)
        val searchLabel = ViewFinder.findChildView<TextView>(rootView, R.id.on_street_parking_search_label)
            ?: throw missingView(R.id.on_street_parking_search_label)
        val searchView = ViewFinder.findChildView<LinearLayout>(rootView, R.id.onStreetParkingSearchView)
            ?: throw missingView(R.id.onStreetParkingSearchView)
        // This cast throws ClassCastException if the inflated root of on_street_parking_view is
        // not a LinearLayout.
        val rootLayout = rootView as LinearLayout
        val weatherContainer = ViewFinder.findChildView<LinearLayout>(rootView, R.id.onStreetParkingWeatherView)
            ?: throw missingView(R.id.onStreetParkingWeatherView)
        // The twelve checked views are passed to the binding in this fixed order; later code
        // reaches them only through its single-letter members.
        mainLayout = OnStreetParkingViewBinding(
            bottomContainer,
            filterContainer,
            fullMapView,
            headerView,
            mapFab,
            mapView,
            searchGoView,
            searchImage,
            searchLabel,
            searchView,
            rootLayout,
            weatherContainer
        )
    }

    private val topBar: HeaderController = HeaderController(activity_)
    private val mapContainer = RelativeLayout(activity_)
    /**
     * Records the fromView argument of the latest initialize call and stays an empty string until
     * then; only this class can change it.
     */
    var sourceView = ""
        private set
    /**
     * Inflates the incidents item once per instance; its incidentsView is passed to
     * setupIncidentsView in initialize.
     */
    val weatherView: ItemBinding = run {
        val inflater = LayoutInflater.from(activity_)
        ItemBinding.inflateIncidents(inflater)
    }

    init {
        // Inflates the weather layout once and checks that its required children exist
        val weatherInflater = LayoutInflater.from(activity_)
        CoroutineScope(SupervisorJob() + Dispatchers.Main)
        activity_.resources.displayMetrics.density
        val weatherRoot = weatherInflater.inflate(R.layout.weather_view, null, false)
        weatherRoot as LinearLayout
        // Only the first missing child is reported, in this order: container, image, then text. If
        // the container and the text are both absent, only the container's id is named.
        val missingWeatherId = when {
            ViewFinder.findChildView<LinearLayout>(weatherRoot, R.id.weatherViewContainer) == null -> R.id.weatherViewContainer
            ViewFinder.findChildView<ImageView>(weatherRoot, R.id.weatherViewIv) == null -> R.id.weatherViewIv
            ViewFinder.findChildView<TextView>(weatherRoot, R.id.weatherViewTv) == null -> R.id.weatherViewTv
            else -> null
        }
        if (missingWeatherId != null) {
            throw NullPointerException(
                "Missing required view with ID: " + weatherRoot.resources.getResourceName(missingWeatherId)
            )
        }
        CacheRequest(19)
    }

    private lateinit var filterLayout: CyclingController
    /**
     * The starting centre and zoom are copied from MainActivity when the object is built.
     * refreshMap and reload overwrite them with the current values.
     */
    private var centerLatitude = MainActivity.F3
    private var centerLongitude = MainActivity.G3
    private var defaultZoom = MainActivity.H3
    /**
     * Stays -1.0 until the first showLocation call stores a real coordinate here and in
     * pinLongitude.
     */
    var pinLatitude = -1.0
    var pinLongitude = -1.0
    /**
     * Starts at construction time and is reset to the current time by each showLocation call.
     */
    var lastUpdateTime = System.currentTimeMillis()
    lateinit var map: MapOverlayController
    var zoom = 0
    val incidentsPanel = SimpleSearchDialog(activity_)
    /**
     * Both handlers post to the main looper, so anything they run touches views on the UI thread.
     */
    private val uiUpdateHandler = Handler(Looper.getMainLooper())
    val mainHandler = Handler(Looper.getMainLooper())
    private var pendingJob: AutoUpdateTask? = null
    /**
     * A public accessor over pendingJob: reading or assigning autoUpdateRunnable reads or replaces
     * that single stored task.
     */
    var autoUpdateRunnable: AutoUpdateTask?
        get() = pendingJob
        set(value) { pendingJob = value }

    companion object {
        var lastLatitude = 0.0
        var lastLongitude = 0.0
    }

    /**
     * Clears every overlay, redraws the drive-restriction, traffic-speed, live-traffic and
     * filling-station layers, and invalidates the map. It then stores MainActivity's current
     * centre and zoom and passes them to showLocation. map must already exist.
     */
    fun refreshMap() {
        map.clearAllOverlays()

        // The restriction layer uses MainActivity.F3/G3 read at this point, which is the same
        // source that becomes the new centre below.
        val (lat, lon) = MainActivity.F3 to MainActivity.G3
        val activity = activity_ as MainActivity
        MapLayerController.showDriveRestrictionLayer(activity, map, lat, lon)
        MapLayerController.updateTrafficSpeedLayer(activity, map)
        MapLayerController.updateLiveTrafficLayers(activity, map)
        MapLayerController.updateFillingStationMarkers(activity, map)

        map.invalidateMap()

        centerLatitude = MainActivity.F3
        centerLongitude = MainActivity.G3
        defaultZoom = MainActivity.H3

        showLocation(centerLatitude, centerLongitude, defaultZoom)
    }

    /**
     * Colours the filter panel and two binding views, tints the search icon and styles the second
     * filter label and the search-go view. It needs filterLayout, so it is only valid after
     * initialize.
     */
    fun applyTheme() {
        val kt_filterView = filterLayout.nearbyCarparkFilterView
        kt_filterView.setBackgroundColor(UiHelper.getColorResource(activity_, 53))
        (mainLayout.g as LinearLayout).setBackgroundColor(UiHelper.getColorResource(activity_, 3))
        (mainLayout.f as ImageView).setImageDrawable(UiHelper.tintDrawableWithDefaults(activity_, R.drawable.search, 44))
        // The third style argument scales with Main.defaultFontScale and is cut to an Int, so a
        // scale of 1.3 gives (2 * 1.3).toInt() = 2.
        UiHelper.applyBackgroundStyleOrDefault(
            filterLayout.nearbyCarparkFilterLabel2,
            53,
            2,
            (2 * Main.defaultFontScale).toInt(),
            activity_
        )
        UiHelper.applyBackgroundStyleOrDefault(
            mainLayout.e as LinearLayout,
            50,
            62,
            3,
            activity_
        )
    }

    /**
     * Applies the current land map type, sets the header title, and restyles both filter labels
     * and the search label, whose text it resets. getMainView calls this each time, so text and
     * map type follow the current settings.
     */
    fun setupLabels() {
        map.applyMapType(Main.landMapType)
        val labelText = activity_.getText(R.string.map_layer_drive_on_street).toString()
        topBar.setHeaderLabel(labelText)
        // The header is refreshed after its label changes so the new title is laid out.
        topBar.refreshLayout()
        UiHelper.applyTextStyleDefaults(
            filterLayout.nearbyCarparkFilterLabel1,
            R.dimen.font_size_little_large,
            6,
            activity_
        )
        UiHelper.applyTextStyleDefaults(
            filterLayout.nearbyCarparkFilterLabel2,
            R.dimen.font_size_little_large,
            6,
            activity_
        )
        UiHelper.applyTextStyleDefaults(
            mainLayout.d as TextView,
            R.dimen.font_size_normal,
            6,
            activity_
        )
        (mainLayout.d as TextView).text = activity_.getString(R.string.on_street_park_search_field)
    }

    /**
     * Builds the whole screen and must run before the other methods. Each call makes a new
     * MapOverlayController and a new filter layout and replaces the previous ones. The header
     * container and map container are emptied first, so their children are not added twice.
     */
    fun initialize(fromView: String) {
        sourceView = fromView
        topBar.showBackButton(true)
        // The home button, the filter label, the layer button and the search field each get a
        // ParkingClickListener built with this view and its own code, 0 to 3.
        topBar.setLeftButton(ParkingClickListener(this, 0), R.drawable.bottom_home, true, true, 81)
        topBar.setContentView(LinearLayout(activity_))
        topBar.setLeftPanelVisibility(true, false)
        (mainLayout.b as LinearLayout).removeAllViews()
        (mainLayout.b as LinearLayout).addView(topBar.getHeaderView())
        map = MapOverlayController(activity_)
        // The new controller is marked not loaded before updateView2 positions it at the stored
        // centre with MainActivity.H3 as the zoom.
        map.isLoaded = false
        map.updateView2(centerLatitude, centerLongitude, MainActivity.H3, false, "onStreetParkingView")
        val mapViewContainer = mainLayout.c as LinearLayout
        mapViewContainer.apply {
            removeAllViews()
            addView(map.mainLayout)
        }

        // MATCH_PARENT width, WRAP_CONTENT height, pinned to the bottom of the map's
        // RelativeLayout.
        val filterParams = RelativeLayout.LayoutParams(-1, -2).apply {
            addRule(12)  //ALIGN_PARENT_BOTTOM
        }
        val inflater = LayoutInflater.from(activity_)
        // filterLayout must be assigned before updateFilterText below, which writes into its
        // labels.
        filterLayout = CyclingController.inflate(inflater)
        val filterView = filterLayout.nearbyCarparkFilterView
        filterView.layoutParams = filterParams
        updateFilterText()
        filterLayout.nearbyCarparkFilterLabel2.setOnClickListener(ParkingClickListener(this, 1))
        map.addViewWithMargins(
            filterView,
            arrayOf(0),
            listOf(4 to 0),
            SettingClickListener(3)
        )

        // For example, at density 2.0 the button is 70 px square, 48 px from the bottom and 120 px
        // from the right, and its icon is 56 px.
        val size = (35 * density).toInt()
        val fabParams = RelativeLayout.LayoutParams(size, size)
        map.removeFromMain(mapContainer)
        fabParams.apply {
            bottomMargin = (24 * density).toInt()
            rightMargin = (60 * density).toInt()
            this.addRule(11)
            //ALIGN_PARENT_RIGHT
            addRule(2, filterView.id)
        }

        mapContainer.apply {
            layoutParams = fabParams
            val background = ImageView(activity_).apply {
                layoutParams = LinearLayout.LayoutParams(size, size)
                setImageResource(R.drawable.blur_circle)
            }
            val icon = ImageView(activity_).apply {
                val iconSize = (28 * density).toInt()
                layoutParams = RelativeLayout.LayoutParams(iconSize, iconSize).apply {
                    // RelativeLayout.CENTER_IN_PARENT keeps the smaller icon centred on the 35 dp
                    // circle drawn by the background image.
                    addRule(13)
                }
                setImageResource(R.drawable.map_layer)
            }
            addView(background)
            addView(icon)
            // IMPORTANT_FOR_ACCESSIBILITY_YES. The button has only images, so TalkBack reads the
            // joined layer and button strings set below.
            importantForAccessibility = 1
            contentDescription = run {
                activity_.getString(R.string.general_layer) + activity_.getString(R.string.talkback_button)
            }
        }

        map.addViewToMain(mapContainer, fabParams, ParkingClickListener(this, 2), 0)
        map.setupIncidentsView(
            activity_,
            scope,
            map,
            weatherView.incidentsView
        )
        // Location, position and item-click callbacks all receive this view, so map events can
        // update its pin, zoom and timestamp fields.
        val locationSource = DispatchAdapter(22, this)
        map.setLocationTracker(locationSource)
        val positionTracker = MapEventDispatcher(this, MapEventLambda(1, this))
        map.setPositionTracker(positionTracker)
        val trackingHelper = TrafficLinesHandler(1, this)
        map.setItemClickListener(trackingHelper)
        val searchGoView = mainLayout.e as LinearLayout
        searchGoView.setOnClickListener(ParkingClickListener(this, 3))
        Helpers.setContentDescription(
            activity_.getString(R.string.on_street_park_search_field),
            activity_.getString(R.string.talkback_button),
            searchGoView
        )
        // The first positioning of the new map. setupLabels and applyTheme run after it because
        // both need map and filterLayout to exist.
        showLocation(centerLatitude, centerLongitude, MainActivity.H3)
        setupLabels()
        applyTheme()
    }

    /**
     * Stores the coordinates and mapMode in pinLatitude, pinLongitude and zoom and stamps
     * lastUpdateTime. The zoom given to setDrivingLocationOverlays is read from MainActivity.H3;
     * mapMode is only kept in zoom.
     */
    fun showLocation(lat: Double, lng: Double, mapMode: Int) {
        UiHelper.logDebug("[ospv] ON STREET LAT =||$lat||LON =||$lng||ZOOM =||$mapMode")
        pinLatitude = lat
        pinLongitude = lng
        lastUpdateTime = System.currentTimeMillis()
        zoom = mapMode
        MapLayerController.setDrivingLocationOverlays(
            activity_,
            map,
            lat,
            lng,
            MainActivity.H3,
            true,
            "onStreetParkingView",
            null
        )
    }

    /**
     * Reloads the filter switches and text, then moves the map to MainActivity's current centre
     * and zoom before refreshMap rebuilds the layers. refreshMap reads the same MainActivity
     * values again.
     */
    fun reload() {
        updateFilterText()
        centerLatitude = MainActivity.F3
        centerLongitude = MainActivity.G3
        defaultZoom = MainActivity.H3
        map.centerMapAtZoom(centerLatitude, centerLongitude, defaultZoom)
        refreshMap()
    }

    /**
     * Refreshes the labels, then sizes the root binding view to MATCH_PARENT in both directions
     * before returning it for the caller to attach.
     */
    fun getMainView(): LinearLayout {
        setupLabels()
        SharedHelpers.setLinearLayoutSize(-1, -1, mainLayout.h as LinearLayout)
        return mainLayout.h as LinearLayout
    }

    /**
     * Loads each filter switch from shared preferences into Main and builds the summary shown in
     * the first filter label, with a section for metered types and one for non-metered types. If
     * UiHelper reports error types, the error label is shown with that text; otherwise it stays
     * hidden.
     */
    fun updateFilterText() {
        Main.nearbyOnStreetParkingEnable = UiHelper.getSharedPreferencesBoolean(
            activity_,
            "nearbyOnStreetParkingEnable",
            true
        )
        Main.nearbyOnStreetParkingCarEnable = UiHelper.getSharedPreferencesBoolean(
            activity_,
            "nearbyOnStreetParkingCarEnable",
            true
        )
        Main.nearbyOnStreetParkingVanEnable = UiHelper.getSharedPreferencesBoolean(
            activity_,
            "nearbyOnStreetParkingVanEnable",
            true
        )
        Main.nearbyOnStreetParkingBusEnable = UiHelper.getSharedPreferencesBoolean(
            activity_,
            "nearbyOnStreetParkingBusEnable",
            true
        )
        UiHelper.getSharedPreferencesBoolean(
            activity_,
            "nearbyOnStreetParkingMotorEnable",
            true
        )
        UiHelper.getSharedPreferencesBoolean(
            activity_,
            "nearbyOnStreetParkingDisableEnable",
            true
        )
        Main.nonNearbyOnStreetParkingEnable = UiHelper.getSharedPreferencesBoolean(
            activity_,
            "nonNearbyOnStreetParkingEnable",
            true
        )
        // This switch is the only one that defaults to false when the preference has never been
        // saved; every other key here defaults to true.
        Main.nonNearbyOnStreetParkingSpaceEnable =
            UiHelper.getSharedPreferencesBoolean(
                activity_,
                "nonNearbyOnStreetParkingSpaceEnable",
                false
            )
        Main.nonNearbyOnStreetParkingCarEnable =
            UiHelper.getSharedPreferencesBoolean(
                activity_,
                "nonNearbyOnStreetParkingCarEnable",
                true
            )
        Main.nonNearbyOnStreetParkingVanEnable =
            UiHelper.getSharedPreferencesBoolean(
                activity_,
                "nonNearbyOnStreetParkingVanEnable",
                true
            )
        Main.nonNearbyOnStreetParkingBusEnable =
            UiHelper.getSharedPreferencesBoolean(
                activity_,
                "nonNearbyOnStreetParkingBusEnable",
                true
            )
        Main.nonNearbyOnStreetParkingMotorEnable =
            UiHelper.getSharedPreferencesBoolean(
                activity_,
                "nonNearbyOnStreetParkingMotorEnable",
                true
            )
        Main.nonNearbyOnStreetParkingDisableEnable =
            UiHelper.getSharedPreferencesBoolean(
                activity_,
                "nonNearbyOnStreetParkingDisableEnable",
                true
            )
        // Van and bus names are appended with a leading ", ", and substring(2) drops the first two
        // characters. With van and bus on and cars off, ", Van, Bus" becomes "Van, Bus" (if those
        // were the strings). The list stays empty when all three switches are off.
        var meteredTypes = ""
        if (Main.nearbyOnStreetParkingCarEnable) meteredTypes += SpecialEffectsUtils.concatTwo(
            ", ",
            activity_.getString(R.string.map_layer_drive_on_street_cars)
        )
        if (Main.nearbyOnStreetParkingVanEnable) meteredTypes =
            meteredTypes + ", " + activity_.getString(R.string.map_layer_drive_on_street_van)
        if (Main.nearbyOnStreetParkingBusEnable) meteredTypes =
            meteredTypes + ", " + activity_.getString(R.string.map_layer_drive_on_street_bus)
        if (meteredTypes.isNotEmpty()) meteredTypes = meteredTypes.substring(2)
        var nonMeteredTypes = ""
        // Plain assignment is enough for the first entry because nonMeteredTypes is still empty
        // here; later entries append a ", " separator each.
        if (Main.nonNearbyOnStreetParkingCarEnable) nonMeteredTypes =
            SpecialEffectsUtils.concatTwo(
                ", ",
                activity_.getString(R.string.map_layer_drive_on_street_cars)
            )
        if (Main.nonNearbyOnStreetParkingVanEnable) nonMeteredTypes =
            nonMeteredTypes + ", " + activity_.getString(R.string.map_layer_drive_on_street_van)
        if (Main.nonNearbyOnStreetParkingBusEnable) nonMeteredTypes =
            nonMeteredTypes + ", " + activity_.getString(R.string.map_layer_drive_on_street_bus)
        if (Main.nonNearbyOnStreetParkingMotorEnable) nonMeteredTypes =
            nonMeteredTypes + ", " + activity_.getString(R.string.map_layer_drive_on_street_motor)
        if (Main.nonNearbyOnStreetParkingDisableEnable) nonMeteredTypes =
            nonMeteredTypes + ", " + activity_.getString(R.string.map_layer_drive_on_street_disable)
        if (nonMeteredTypes.isNotEmpty()) nonMeteredTypes = nonMeteredTypes.substring(2)
        var filterText = activity_.getString(R.string.on_street_park_selected_type)
        // Adds the parking-spaces caption in brackets after the section heading only when the
        // matching space switch is on.
        val nearbySubText =
            if (Main.nearbyOnStreetParkingSpaceEnable)                 "(" + activity_.getString(R.string.map_layer_driver_parking_spaces) + ")"
            else ""
        val nonNearbySubText =
            if (Main.nonNearbyOnStreetParkingSpaceEnable)
                "(" + activity_.getString(R.string.map_layer_driver_parking_spaces) + ")"
            else ""
        // The metered section appears only if at least one metered vehicle switch is on. buildFive
        // gets the running text, a colon and blank line, the section name, a colon and the
        // caption, and the type list follows on its own CRLF line.
        if (Main.nearbyOnStreetParkingCarEnable || Main.nearbyOnStreetParkingVanEnable || Main.nearbyOnStreetParkingBusEnable) filterText =
            SpecialEffectsUtils.buildFive(
                filterText,
                ":\r\n\r\n",
                activity_.getString(R.string.on_street_park_metered_space),
                ":",
                nearbySubText
            ).toString() + "\r\n" + meteredTypes
        // The non-metered section is appended after a blank CRLF line and needs at least one of
        // its five vehicle switches on. If every switch is off, the label shows only the
        // selected-type heading.
        if (Main.nonNearbyOnStreetParkingCarEnable ||
            Main.nonNearbyOnStreetParkingVanEnable ||
            Main.nonNearbyOnStreetParkingBusEnable ||
            Main.nonNearbyOnStreetParkingMotorEnable ||
            Main.nonNearbyOnStreetParkingDisableEnable
        )
            filterText = SpecialEffectsUtils.buildFive(
                filterText,
                "\r\n\r\n",
                activity_.getString(R.string.on_street_park_non_metered_space),
                ":",
                nonNearbySubText
            ).toString() + "\r\n" + nonMeteredTypes
        filterLayout.nearbyCarparkFilterLabel1.text = "$filterText\n"
        // The error label is hidden first, so it stays hidden unless the error text below is not
        // empty.
        filterLayout.mapLayerErrorLabel.visibility = View.GONE
        val errorText = UiHelper.getErrorTypesText(activity_)
        if (errorText != "") {
            val activity = activity_ as MainActivity
            UiHelper.applyTextStyleDefaults(
                filterLayout.mapLayerErrorLabel,
                R.dimen.font_size_normal,
                18,
                activity
            )
            filterLayout.mapLayerErrorLabel.text = errorText
            filterLayout.mapLayerErrorLabel.visibility = View.VISIBLE
        } else {
            filterLayout.mapLayerErrorLabel.visibility = View.GONE
        }
    }

    /** The activity this view is shown in (its marker taps are reported to it). */
    val host: MainActivity get() = activity_
}
