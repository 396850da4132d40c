/*
 * Builds and runs the nearby-transport page: a map with a filter button and a full-screen button,
 * an expandable panel with a nearby-routes tab and a transport-info tab, and the bottom menu bar.
 * setFromView calls setupClickListeners, which creates the map controller and places the
 * activity's shared realtime controller and transport info view inside the panel. It then passes
 * the current location to onLocationUpdated. Each fix updates the map centre held in MainActivity,
 * Main and the companion, recentres the map and schedules a nearby refresh. Fetching and list
 * updates run as coroutines on a main-thread scope. mapView is lateinit and is assigned only in
 * setupClickListeners, so any member that touches the map needs that call first.
 */
package app.transport

import android.Manifest
import android.graphics.Typeface
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import app.binding.transportInfoContentView
import app.ui2.ClickAction
import app.binding.ListHeaderBinding
import app.bottommenu.BottomMenuController
import app.clicks.NearbyStopDialog
import app.ui4.ExpandViewController
import app.ui4.HorizontalTabBar
import app.location.LocationUpdateListener
import app.map.holder.UiDispatcher
import app.map.overlays.MapLayerController
import app.map2.MapOverlayController
import app.nearby.NearbyRouteAdapter
import app.transport.model.TaxiStationMarker
import app.util2.UiHelper
import app.viewbinding.NearbySearchViewBinding
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The page is an ExpandViewController whose MAIN, EXPAND and MENU slots are filled in
 * setupClickListeners with the map, the nearby search panel and the bottom menu bar.
 */
class TransportView(main: MainActivity): ExpandViewController(main) {
    /**
     * Assigned at the start of setupClickListeners. Reading it or map before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mapView: MapOverlayController
    val map: MapOverlayController get() = mapView
    /**
     * The last mode passed to setViewMode: 0 for the nearby tab with its map, 1 for the info tab.
     */
    var viewMode = 0
    var lastUpdateTime2: Long = 0
    private var fullScreenButton: ImageView? = null
    private var isActive = false
    private var expandableHelper: ExpandableHelper? = null
    /**
     * Coroutines launched here run on the main thread, so their UI work needs no thread switch.
     * All of them share this one parent Job.
     */
    val scope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * Captured when the page is built and used to turn dp sizes into pixels for the filter button.
     * With density 3.0, 35 dp becomes 105 px.
     */
    private val density3 = main.resources.displayMetrics.density
    private val colorScheme = UiHelper.themeColors(Main.currentTheme, Main.currentMode)
    /**
     * The panel whose two tabs hold the nearby-route list and the transport info view. Its
     * mainLayout is only bound inside setupClickListeners.
     */
    private val nearbySearchHolder = TransportExpandableView(main)
    val menuController = BottomMenuController(main)

    /**
     * Maps bottom-menu keys to their drawables. "TRANSPORT" is the key this page passes to
     * menuController.setupMenu.
     */
    val menuIcons1 = hashMapOf(
        "HOME" to R.drawable.bottom_home_v2,
        "TRAFFIC_NEWS" to R.drawable.bottom_traffic_v2,
        "TRANSPORT" to R.drawable.bottom_nearby_v2,
        "REALTIME" to R.drawable.bottom_realtime_v2,
        "OTHER_FUNC" to R.drawable.bottom_more_v2
    )
    /**
     * Inflated with no parent, so it takes no layout params from a container. It is handed to
     * mapView.setupMapView at the end of setupClickListeners.
     */
    val incidentsView = inflater.inflate(R.layout.incidents_view, null) as LinearLayout
    private var fromView = ""
    private val layoutParamsArray = RelativeLayout(main)
    /**
     * Bound to the main looper, so runnables posted here, such as autoUpdateRunnable, run on the
     * UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    /** The pending nearby reload after the map moved, posted on handler. */
    var autoUpdateRunnable: AutoUpdateTask? = null
    val nearbyRouteDist = UiHelper.getConfigValue(1, "NEARBY_ROUTE_DIST").toDouble() / 222000
    val nearbyStopDialog = NearbyStopDialog(main)

    /**
     * Records which view opened the page (read back by getFromView), then builds the page.
     * setupClickListeners must come first, because onLocationUpdated centres mapView, which is
     * created there.
     */
    fun setFromView(fromView: String) {
        this.fromView = fromView
        setupClickListeners()
        // The page opens on the device's position: its fix (or the last known one) loads the
        // stops near it, and the location updates that follow keep them current.
        onLocationUpdated(activity.currentLocation)
    }

    /**
     * Builds everything the page shows, in order: map, overlay buttons, the nearby search panel
     * with its two tab contents, bottom menu, and slot attachment. Calling it again builds a fresh
     * MapOverlayController and re-parents the shared tab contents.
     */
    override fun setupClickListeners() {
        super.setupClickListeners()
        viewName = "transportView"
        mapView = MapOverlayController(activity)
        // The map's taps, marker taps and camera moves are all routed back to this page through
        // small listener objects, each carrying a mode number.
        mapView.mapClickListener = TransportClickListener(this, 2)
        mapView.updateView2(MainActivity.mapLat, MainActivity.mapLng, MainActivity.mapZoom, false, "TransportView")
        mapView.centerRingLayout.visibility = View.GONE
        mapView.markerClickListener = NearbyMarkerListener(this, 0)
        mapView.setPositionTracker(MapCameraListener(this, NearbyMarkerListener(this, 1)))

        // Filter button at the top right of the map
        val ringLayout = RelativeLayout(activity)
        // Sizes in dp scaled by density3. At density 2.0 the button is 70 px square, 48 px from
        // the right edge, and the icon and top margin are 68 px each.
        val i = (35 * density3).toInt()
        val params = RelativeLayout.LayoutParams(i, i)
        // 11 is RelativeLayout.ALIGN_PARENT_RIGHT, which keeps the button on the right edge of the
        // map.
        params.addRule(11)
        params.rightMargin = (24 * density3).toInt()
        val filterIconSize = (34 * density3).toInt()
        params.topMargin = filterIconSize
        ringLayout.setLayoutParams(params)
        val ringBg = ImageView(activity)
        ringBg.setLayoutParams(LinearLayout.LayoutParams(i, i))
        ringBg.setImageResource(R.drawable.blur_circle)
        ringLayout.addView(ringBg)
        val ringFg = ImageView(activity)
        val layoutParams2 = RelativeLayout.LayoutParams(filterIconSize, filterIconSize)
        // 13 is RelativeLayout.CENTER_IN_PARENT, which centres the filter icon over the blurred
        // circle behind it.
        layoutParams2.addRule(13)
        ringFg.setLayoutParams(layoutParams2)
        ringFg.setImageResource(R.drawable.filter)
        ringLayout.addView(ringFg)
        ringLayout.contentDescription = activity.getString(R.string.transport_type_filter)
        // The button is handed to the map controller together with the click listener that reacts
        // to it. The layer button gets a listener of the same class with a different mode.
        mapView.addViewToMain(ringLayout, params, TransportClickListener(this, 0), 0)
        mapView.showMapLayerButton(TransportClickListener(this, 1))

        // Full-screen map button at the bottom left
        val density = activity.resources.displayMetrics.density
        val btnLayout = RelativeLayout(activity)
        val imageView = ImageView(activity)
        val i2 = (40 * density).toInt()
        val layoutParams = RelativeLayout.LayoutParams(i2, i2)
        // 12 is ALIGN_PARENT_BOTTOM and 9 is ALIGN_PARENT_LEFT, which pin this button to the
        // bottom-left corner.
        layoutParams.addRule(12)
        layoutParams.addRule(9)
        layoutParams.bottomMargin = (20 * density).toInt()
        layoutParams.leftMargin = (24 * density).toInt()
        btnLayout.setLayoutParams(layoutParams)
        val view2 = ImageView(activity)
        val i3 = (45 * density).toInt()
        view2.setLayoutParams(LinearLayout.LayoutParams(i3, i3))
        view2.setImageResource(R.drawable.blur_circle)
        val layoutParams3 = RelativeLayout.LayoutParams(i2, i2)
        btnLayout.removeAllViews()
        layoutParams3.addRule(13)
        imageView.setLayoutParams(layoutParams3)
        imageView.setImageResource(R.drawable.full_screen_map_btn)
        btnLayout.addView(view2)
        btnLayout.addView(imageView)
        btnLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        btnLayout.contentDescription = activity.getString(R.string.general_layer) + activity.getString(R.string.talkback_button)
        // Kept so that zoomImg can return this icon. zoomImg throws if it is read before this line
        // has run.
        fullScreenButton = imageView
        mapView.addViewToMain(btnLayout, layoutParams, ClickAction(17, this, imageView), 0)
        // Live traffic layers and overlays are applied to the new map controller at the current
        // shared zoom before the panel is built.
        MapLayerController.updateLiveTrafficLayers(activity, mapView)
        mapView.updateOverlays(mapView, MainActivity.mapZoom, "TransportView")

        // Nearby search panel with the nearby-routes and transport-info tabs
        val holderActivity = nearbySearchHolder.mainActivity
        // Each required child is looked up by id. A missing one stops the build with the
        // NullPointerException from missingViewError, which names the resource.
        val searchView = app.text.SharedHelpers.inflateLayout(holderActivity, "from(context)", R.layout.nearby_search_view, null, false)
        val buttonA = ViewBindings.findChildViewById<Button>(searchView, R.id.nearby_search_buttonA)
            ?: throw missingViewError(searchView, R.id.nearby_search_buttonA)
        val buttonB = ViewBindings.findChildViewById<Button>(searchView, R.id.nearby_search_buttonB)
            ?: throw missingViewError(searchView, R.id.nearby_search_buttonB)
        ViewBindings.findChildViewById<LinearLayout>(searchView, R.id.nearby_search_button_view)
            ?: throw missingViewError(searchView, R.id.nearby_search_button_view)
        val mainInfoView = ViewBindings.findChildViewById<LinearLayout>(searchView, R.id.nearby_search_main_info_view)
            ?: throw missingViewError(searchView, R.id.nearby_search_main_info_view)
        val mainTransportView = ViewBindings.findChildViewById<LinearLayout>(searchView, R.id.nearby_search_main_transport_view)
            ?: throw missingViewError(searchView, R.id.nearby_search_main_transport_view)
        val mainView = ViewBindings.findChildViewById<RelativeLayout>(searchView, R.id.nearby_search_main_view)
            ?: throw missingViewError(searchView, R.id.nearby_search_main_view)
        nearbySearchHolder.mainLayout = NearbySearchViewBinding(buttonA, buttonB, mainInfoView, mainTransportView, mainView, searchView as LinearLayout)

        // The route list belongs to the activity and is created only once. Later calls reuse the
        // same controller, adapter and views.
        if (!holderActivity.isRealtimeControllerInitialized()) {
            val controller = NearbyRouteController()
            controller.activity = holderActivity
            UiHelper.themeColors(Main.currentTheme, Main.currentMode)
            controller.cache = HashMap()
            controller.nearbyStopView = NearbyStopDialog(holderActivity)
            holderActivity.realtimeController = controller
            val content = holderActivity.realtimeController
            val contentActivity = content.activity
            val contentView = app.text.SharedHelpers.inflateLayout(contentActivity, "from(context)", R.layout.nearby_content_view, null, false)
            val label = ViewBindings.findChildViewById<TextView>(contentView, R.id.nearby_content_label)
                ?: throw missingViewError(contentView, R.id.nearby_content_label)
            val recyclerView = ViewBindings.findChildViewById<RecyclerView>(contentView, R.id.nearby_content_recycler_view)
                ?: throw missingViewError(contentView, R.id.nearby_content_recycler_view)
            content.mainLayout = ListHeaderBinding(label, recyclerView, contentView as LinearLayout)
            UiHelper.applyFontSize(content.mainLayout.headerText, R.dimen.font_size_large, 6, content.activity)
            // The adapter starts with an empty list. Its rows arrive later through the scroll and
            // route callbacks wired below.
            content.nearbyRouteAdapter = NearbyRouteAdapter(contentActivity, ArrayList(), "transportView", RouteListCallback(content, 1))
            content.nearbyRouteAdapter.applyColors()
            content.nearbyRouteAdapter.initItems()
            content.mainLayout.itemList.adapter = content.nearbyRouteAdapter
            content.mainLayout.itemList.layoutManager = LinearLayoutManager(contentActivity)
            content.scrollListener = androidx.recyclerview.widget.RebindScrollListener(2, content)
            content.mainLayout.itemList.addOnScrollListener(content.scrollListener)
            content.mainLayout.container.addOnAttachStateChangeListener(com.google.android.material.textfield.DetachListener(4, content))
        }
        // The transport tab's container is emptied first, so the shared list view ends up in it
        // only once.
        nearbySearchHolder.mainLayout.nearbySearchMainTransportView.removeAllViews()
        val transportContainer = nearbySearchHolder.mainLayout.nearbySearchMainTransportView
        val nearbyContent = holderActivity.realtimeController
        // -1 is MATCH_PARENT in both directions, so the list fills the tab.
        nearbyContent.mainLayout.container.layoutParams = LinearLayout.LayoutParams(-1, -1)
        // A later call moves it from the container the call before inflated.
        (nearbyContent.mainLayout.container.parent as? android.view.ViewGroup)?.removeView(nearbyContent.mainLayout.container)
        transportContainer.addView(nearbyContent.mainLayout.container)
        // When isMapReady() is false on the activity, a TransportInfoView is created and
        // initialised here, before its content view is moved into the info tab.
        if (!holderActivity.isMapReady()) {
            holderActivity.transportInfoView = TransportInfoView(holderActivity)
            holderActivity.transportInfoView.initView("TransportExpandableView")
        }
        nearbySearchHolder.mainLayout.nearbySearchMainInfoView.removeAllViews()
        val infoContainer = nearbySearchHolder.mainLayout.nearbySearchMainInfoView
        val transportInfoView = holderActivity.transportInfoView
        transportInfoView.applyLocalizedText()
        val infoLayout = transportInfoView.mainLayout
        // The same detach-and-add step as for the route list: the shared info content is removed
        // from any earlier parent and made to fill the info tab.
        infoLayout.transportInfoContentView.layoutParams = RelativeLayout.LayoutParams(-1, -1)
        (infoLayout.transportInfoContentView.parent as? android.view.ViewGroup)?.removeView(infoLayout.transportInfoContentView)
        infoContainer.addView(infoLayout.transportInfoContentView)
        // Tab A is wired with index 0 and tab B with index 1, the same numbers setViewMode uses
        // for its two modes.
        nearbySearchHolder.mainLayout.nearbySearchButtonA.setOnClickListener(TransportTabClickListener(nearbySearchHolder, 0))
        nearbySearchHolder.mainLayout.nearbySearchButtonB.setOnClickListener(TransportTabClickListener(nearbySearchHolder, 1))
        nearbySearchHolder.mainLayout.nearbySearchView.addOnAttachStateChangeListener(com.google.android.material.internal.AttachStateListener(1))
        nearbySearchHolder.applyLabels()
        nearbySearchHolder.updateTabStyles()

        val dispatcherListener = UiDispatcher(26, this)
        // The shared route controller gets a dispatcher bound to this page as its mapController,
        // replacing whatever a page set before.
        nearbySearchHolder.mainActivity.realtimeController.mapController = dispatcherListener
        mainLayout.expandViewLinearView.addOnAttachStateChangeListener(com.google.android.material.internal.AttachStateListener(2))

        val menuController = menuController
        menuController.setupMenu("TRANSPORT")
        menuController.updateAdditionView()
        // The base setup and the view name are applied again after the panel and menu are built,
        // just before the slots are filled.
        super.setupClickListeners()
        viewName = "transportView"
        // Starts in mode 0 (nearby tab with its map and the menu shown) before the three views are
        // attached to their slots.
        setViewMode(0)
        attachViewToSlot(mapView.getMainLayout(), "MAIN")
        app.text.SharedHelpers.setLinearLayoutSize(-1, -1, nearbySearchHolder.mainLayout.nearbySearchView)
        attachViewToSlot(nearbySearchHolder.mainLayout.nearbySearchView, "EXPAND")
        attachViewToSlot(menuController.getBottomMenuBarView(), "MENU")
        // The map gets this page's coroutine scope and the incidents view. The two numbers are
        // passed through unchanged.
        mapView.setupMapView(activity, scope, mapView, incidentsView, 62, 37)
        mapView.getPtiOverlay(activity)
        // Map style, labels and menu colours are applied last, once every view they touch exists.
        clearMap()
        updateColors()
    }

    /**
     * getResourceName throws Resources.NotFoundException when the id is unknown. In that case that
     * exception propagates instead of this one.
     */
    private fun missingViewError(root: View, id: Int): NullPointerException {
        return NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }

    fun getFromView() = fromView

    /**
     * Starts loadNearbyStops on the main-thread scope for the given point and returns at once. The
     * callback receives the resulting list.
     */
    fun loadNearbyRoutes(lat: Double, lng: Double, callback: Function1<List<Any?>, Unit>) {
        scope.launch {
            loadNearbyStops(this@TransportView, lat, lng, callback)
        }
    }
    
    /**
     * Reapplies the map style, labels and colours, then sizes the page's container to MATCH_PARENT
     * both ways before returning it.
     */
    fun getExpandView(): LinearLayout {
        clearMap()
        updateColors()
        app.text.SharedHelpers.setLinearLayoutSize(-1, -1, mainLayout.expandViewLinearView)
        return mainLayout.expandViewLinearView
    }

    /**
     * Handles both the first call from setFromView and later fixes. A non-null fix is stored as
     * the map centre, the activity's location, Main.lastLocation and the companion's user
     * position.
     */
    fun onLocationUpdated(it: Location?) {
        val mActivity = activity
        // Both providers are requested on every call. requestProviderUpdates skips disabled
        // providers and asks for permission when none is granted.
        requestProviderUpdates("gps")
        requestProviderUpdates("network")
        it.takeIf { true }?.let {
            MainActivity.mapLat = it.latitude
            MainActivity.mapLng = it.longitude
            mActivity.currentLocation = it
            Main.lastLocation = it
            Companion.userLatitude = it.latitude
            Companion.userLongitude = it.longitude
        }
        
        // With no fix, the last known locations are tried. When both exist, GPS is read after
        // network and so overwrites it. When neither exists, the map keeps its previous centre.
        if (it == null) {
            // 0 is PackageManager.PERMISSION_GRANTED. The network provider needs either
            // permission, and GPS needs fine permission.
            val hasFine = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == 0
            val locationManager = mActivity.getSystemService("location") as LocationManager
            val isNetworkEnabled = (hasFine || ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == 0) && locationManager.isProviderEnabled("network")
            val isGpsEnabled = hasFine && locationManager.isProviderEnabled("gps")
            if (isNetworkEnabled) {
                locationManager.getLastKnownLocation("network")?.let {
                    MainActivity.mapLat = it.latitude
                    MainActivity.mapLng = it.longitude
                    Main.lastLocation = it
                    mActivity.currentLocation = it
                    Companion.userLatitude = it.latitude
                    Companion.userLongitude = it.longitude
                }
            }
            if (isGpsEnabled) {
                locationManager.getLastKnownLocation("gps")?.let {
                    MainActivity.mapLat = it.latitude
                    MainActivity.mapLng = it.longitude
                    Main.lastLocation = it
                    mActivity.currentLocation = it
                    Companion.userLatitude = it.latitude
                    Companion.userLongitude = it.longitude
                }
            }
        }
        // The nearby refresh runs 500 ms later, while the map recentres now at zoom 15 on whatever
        // centre was stored above.
        mActivity.runDelayed(500L, NearbyRefreshTask(this, 0))
        mapView.centerMapAtZoom(MainActivity.mapLat, MainActivity.mapLng, 15)
    }

    /**
     * One listener instance, so every provider registered through requestProviderUpdates reports
     * to the same object.
     */
    val locationListener = LocationUpdateListener(2, this)

    /**
     * Returns without doing anything when the provider is disabled, whatever the permissions are.
     */
    fun requestProviderUpdates(provider: String) {
        val locationManager = activity.getSystemService("location") as LocationManager
        if (!locationManager.isProviderEnabled(provider)) {
            return
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == 0 || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == 0) {
            // With fine permission every provider is registered. With coarse permission alone
            // only providers other than GPS are registered, since GPS needs fine permission.
            // Registered updates arrive at most every 10 s and only after at least 10
            // m of movement.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == 0 || provider != "gps") {
                locationManager.requestLocationUpdates(provider, 10000L, 10.0f, locationListener)
                return
            }
            return
        }
        // Neither location permission is granted yet
        activity.withLocationPermission(CallbackLambda(locationManager, provider, this, 0))
    }

    /**
     * Despite its name, this only restyles the map and relabels the panel and menu. It is called
     * whenever the page is built, shown or refreshed.
     */
    fun clearMap() {
        mapView.applyMapStyle(Main.mapStyle)
        nearbySearchHolder.applyLabels()
        menuController.updateLabels()
        menuController.updateMenuColorsAndIcons()
    }

    /**
     * Redraws the page after a theme or language change. The info view is refreshed only when
     * isMapReady() is true, and the route list only when the activity's realtime controller
     * exists.
     */
    fun refreshEntireViewData() {
        clearMap()
        updateColors()
        updateArrowIcons()
        nearbySearchHolder.applyLabels()
        nearbySearchHolder.updateTabStyles()
        val mainActivity = activity
        if (mainActivity.isMapReady()) {
            val transportInfoView = mainActivity.transportInfoView
            transportInfoView.refreshBookmarkAndHistory()
            transportInfoView.applyLocalizedText()
            transportInfoView.activity.updateTransportInfoState(true)
            val viewModeParam = transportInfoView.currentMenu
            // Menus 1, 2, 3, 4 and 7 get a bottom margin of 60. Menus 1 and 3 also refresh their
            // tab bars, and 3 reselects its current ferry child menu. Any other value leaves the
            // margin alone.
            when (viewModeParam) {
                1 -> {
                    HorizontalTabBar.refreshTabs(transportInfoView.busMenuScroll)
                    transportInfoView.setBottomMargin(60)
                }
                2 -> transportInfoView.setBottomMargin(60)
                3 -> {
                    HorizontalTabBar.refreshTabs(transportInfoView.ferryMenuScroll)
                    transportInfoView.selectFerryMenu(transportInfoView.currentChildMenu)
                    transportInfoView.setBottomMargin(60)
                }
                4 -> transportInfoView.setBottomMargin(60)
                7 -> transportInfoView.setBottomMargin(60)
            }
        }
        if (mainActivity.isRealtimeControllerInitialized()) {
            val controller = mainActivity.realtimeController
            controller.showNearbyStatus()
            val contentView: View = controller.mainLayout.container
            contentView.setBackgroundColor(UiHelper.getColorResource(controller.activity, 3))
            // The adapter is lateinit on the controller, so it is checked before its colours are
            // refreshed.
            if (controller.isAdapterInitialized()) {
                controller.nearbyRouteAdapter.refreshColors()
            }
        }
    }

    /**
     * Runs tab B's click listener (index 1) exactly as a user tap would.
     */
    fun triggerMapButtonClick() {
        nearbySearchHolder.mainLayout.nearbySearchButtonB.performClick()
    }

    /**
     * Exported as applyViewMode to Java. Modes 0 and 1 set offsets, heights and button styles. Any
     * other value only stores the mode, sets the expand state and updates the tab state and
     * labels.
     */
    @JvmName("applyViewMode") fun setViewMode(mode: Int) {
        viewMode = mode
        val mActivity = activity
        if (mode == 0) {
            // Mode 0 shows the bottom menu with heights 100/0/400. Mode 1 uses heights 0/46/-99
            // and does not change the menu slot.
            mActivity.setLayoutOffsets(2, 0)
            setHeightParams(100, 0, 400)
            setSlotVisible("MENU", true)
        } else if (mode == 1) {
            mActivity.setLayoutOffsets(0, 0)
            setHeightParams(0, 46, -99)
        }
        setExpandState(2)
        mActivity.refreshLayout()
        nearbySearchHolder.selectedTab = mode
        nearbySearchHolder.updateTabStyles()
        nearbySearchHolder.applyLabels()
        when (mode) {
            0 -> {
                // The selected tab gets background style 8, theme colour 15 and bold text. The
                // other tab gets style 7 and colour 97.
                UiHelper.applyBackgroundStyle(nearbySearchHolder.mainLayout.nearbySearchButtonA, 8, 0, 0, nearbySearchHolder.mainActivity)
                UiHelper.applyBackgroundStyle(nearbySearchHolder.mainLayout.nearbySearchButtonB, 7, 0, 0, nearbySearchHolder.mainActivity)
                nearbySearchHolder.mainLayout.nearbySearchButtonA.setTextColor(nearbySearchHolder.themeColor(15))
                nearbySearchHolder.mainLayout.nearbySearchButtonA.setTypeface(null, Typeface.BOLD)
                nearbySearchHolder.mainLayout.nearbySearchButtonB.setTextColor(nearbySearchHolder.themeColor(97))
                nearbySearchHolder.mainLayout.nearbySearchMainTransportView.visibility = View.VISIBLE
                nearbySearchHolder.mainLayout.nearbySearchMainInfoView.visibility = View.INVISIBLE
            }
            1 -> {
                UiHelper.applyBackgroundStyle(nearbySearchHolder.mainLayout.nearbySearchButtonA, 7, 0, 0, nearbySearchHolder.mainActivity)
                UiHelper.applyBackgroundStyle(nearbySearchHolder.mainLayout.nearbySearchButtonB, 8, 0, 0, nearbySearchHolder.mainActivity)
                nearbySearchHolder.mainLayout.nearbySearchButtonA.setTextColor(nearbySearchHolder.themeColor(97))
                nearbySearchHolder.mainLayout.nearbySearchButtonB.setTextColor(nearbySearchHolder.themeColor(15))
                nearbySearchHolder.mainLayout.nearbySearchButtonB.setTypeface(null, Typeface.BOLD)
                nearbySearchHolder.mainLayout.nearbySearchMainTransportView.visibility = View.INVISIBLE
                nearbySearchHolder.mainLayout.nearbySearchMainInfoView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Reloads every transport-type filter from shared preferences. A missing key counts as true,
     * so a fresh install shows every type.
     */
    fun applyFilterSettings() {
        val mainActivity = activity
        Main.busFilter = UiHelper.getSharedPreferencesBoolean(mainActivity, "PT-Bus-Filter", true)
        Main.gmbFilter = UiHelper.getSharedPreferencesBoolean(mainActivity, "PT-GMB-Filter", true)
        Main.mtrFilter = UiHelper.getSharedPreferencesBoolean(mainActivity, "PT-MTR-Filter", true)
        Main.lrtFilter = UiHelper.getSharedPreferencesBoolean(mainActivity, "PT-LRT-Filter", true)
        Main.ferryFilter = UiHelper.getSharedPreferencesBoolean(mainActivity, "PT-Ferry-Filter", true)
        Main.tramFilter = UiHelper.getSharedPreferencesBoolean(mainActivity, "PT-Tram-Filter", true)
        Main.peakTramFilter = UiHelper.getSharedPreferencesBoolean(mainActivity, "PT-Peak-Tram-Filter", true)
        Main.residentsServiceFilter = UiHelper.getSharedPreferencesBoolean(mainActivity, "PT-Residents-Service-Filter", true)
        Main.crossHarborTaxiFilter = UiHelper.getSharedPreferencesBoolean(mainActivity, "PT-Cross-Harbor-Taxi-Filter", true)
        Main.urbanTaxiFilter = UiHelper.getSharedPreferencesBoolean(mainActivity, "PT-Taxi-Urban-Filter", true)
        Main.ntTaxiFilter = UiHelper.getSharedPreferencesBoolean(mainActivity, "PT-Taxi-NT-Filter", true)
        Main.ntUrbanTaxiFilter = UiHelper.getSharedPreferencesBoolean(mainActivity, "PT-Taxi-NT-Urban-Filter", true)
        Main.lantauTaxiFilter = UiHelper.getSharedPreferencesBoolean(mainActivity, "PT-Taxi-Lantau-Filter", true)
        // The taxi-fleet filter is forced off while Main.taxiFleetEnabled is false, whatever its
        // stored preference says.
        Main.taxiFleetFilter = if (Main.taxiFleetEnabled) UiHelper.getSharedPreferencesBoolean(mainActivity, "PT-Taxi-Fleet-Filter", true) else false
        // After the filters change, the map is redrawn at its current centre and zoom, and the
        // nearby stops are fetched again for that centre.
        mapView.centerMapAtZoom(MainActivity.mapLat, MainActivity.mapLng, MainActivity.mapZoom)
        mapView.updateLocationError(mainActivity)
        loadNearbyRoutes(MainActivity.mapLat, MainActivity.mapLng, StopListCallback(this))
    }

    /**
     * Rebuilds the route list from the given items on the main-thread scope. An empty list, as
     * clearSearch passes, clears it.
     */
    fun loadDataItems(it: List<Any?>) {
        scope.launch {
            // The cast is unchecked because of generic erasure. Elements are not checked here,
            // only when they are used as TaxiStationMarker.
            @Suppress("UNCHECKED_CAST")
            NearbyRouteUpdater(this@TransportView, it as List<TaxiStationMarker>).update()
        }
    }

    /**
     * The user's last stored position, shared by every instance. Both values stay 0.0 until
     * onLocationUpdated stores a fix.
     */
    companion object {
        var userLatitude = 0.0
        var userLongitude = 0.0
    }
    /** Whether the map has the whole screen; updateFullScreenButton flips it with the icon. */
    var isFullScreenMap = false
    /** The full-screen map button's icon. */
    val zoomImg: ImageView get() = fullScreenButton!!
    /** The page's name, as MainActivity.currentPage() reports it while the page is on show. */
    fun currentKey(): String = viewName
    // region the page opened at a point (advertising actions)
    /** Readies a freshly made page, as a search from elsewhere does. */
    fun prepare() = setupClickListeners()
    /** The nearby tab, with its map. */
    fun openMapMode() = setViewMode(0)
    /** Moves the shared map to MainActivity.targetLat/targetLon and lists the routes near it. */
    fun moveToTarget() {
        // This moves the activity's shared map to the target at zoom 18, then lists the routes
        // near that same target.
        activity.mapView().moveToZoom(MainActivity.targetLat, MainActivity.targetLon, 18)
        loadNearbyRoutes(MainActivity.targetLat, MainActivity.targetLon) { loadDataItems(it) }
    }
    /** The page's view, as shown in the content area. */
    fun rootView(): LinearLayout = getExpandView()
    // endregion
    // region a place picked in the nearby search dialog
    /** The routes listed for the place searched before go. */
    fun clearSearch() = loadDataItems(emptyList())
    /** The map centre the nearby routes are reloaded for becomes the picked place. */
    fun setSearchCenter(lat: Double, lng: Double) {
        // Only the stored centre changes. The map itself does not move until something recentres
        // it on mapLat/mapLng, as applyFilterSettings does.
        MainActivity.mapLat = lat
        MainActivity.mapLng = lng
    }
    /** Lists the routes near the picked place. */
    fun loadNearby(lat: Double, lng: Double) = loadNearbyRoutes(lat, lng) { loadDataItems(it) }
    /** The page's map goes to the shared map centre (MainActivity.mapCenterLat/Lon), just set by a long-press action. */
    fun updateMapCenter() = mapView.moveTo(MainActivity.mapCenterLat, MainActivity.mapCenterLon)
    /** The routes listed for an earlier stop or place go before a popup opens another stop's details. */
    fun clearSelection() = clearSearch()
    // endregion
    /** The theme changed (the route search page's reset): the page takes its colours and arrows again. */
    fun applyTheme() {
        // Only the colours and arrow icons are reapplied. Labels, map style and list contents are
        // left as they are.
        updateColors()
        updateArrowIcons()
    }
}
