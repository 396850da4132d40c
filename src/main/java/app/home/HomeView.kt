/*
 * HomeView builds the home screen on top of ExpandViewController: a map from MapOverlayController,
 * a draggable panel that holds the HomeSearchView shortcut lists, buttons laid over the map, and
 * the bottom menu. The constructor only prepares views: it inflates and checks the map-button
 * layout, the incidents layout and a scaled location-marker bitmap. setupClickListeners must run
 * before any other method that touches map, because it is the only place map is assigned; of the
 * methods that use map, only updateHomeLocation checks isInitialized first. After that,
 * resetAndRefresh, refreshAllSections and updateHeightIfNeeded reload HomeSearchView data and
 * redraw its adapters. The needsRefresh flag links the last two. The closing region maps the names
 * other home-page code uses onto these views and onto the parent's layout params.
 */
package app.home

import android.animation.LayoutTransition
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

import kotlin.jvm.internal.Ref

import app.ui4.ExpandViewController
import app.ui4.ScrollChangeListener
import app.home.PromotionClickListener
import app.bookmark2.BookmarkAdapter
import app.bookmark2.SwitchRunnable
import app.bottommenu.BottomMenuController
import app.bottommenu.LocationTrackedListener
import app.click.SwitchClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import app.databinding.HomeMapFabBinding
import app.ui2.TransportListAdapter
import android.widget.FrameLayout
import app.listener.MapEventDispatcher
import app.map.marker.Overlay
import app.map2.MapConstants
import app.map2.MapOverlayController
import app.tracking.TrackingToggleListener
import app.util2.UiHelper
import util.ViewFinder as ViewLookup

/**
 * View for home page
 *
 * The view include
 * - map view
 * - map expand view (home shortcut)
 * - home fabs (home shortcut)
 */
class HomeView(main: MainActivity) : ExpandViewController(main) {

    companion object;

    /**
     * Assigned only in setupClickListeners. Reading it earlier throws
     * UninitializedPropertyAccessException, which is why updateHomeLocation tests
     * this::map.isInitialized.
     */
    lateinit var map: MapOverlayController
    /**
     * One listener instance is set in setupClickListeners and shared by the homeSearchGo button
     * and the expand arrow button.
     */
    lateinit var viewPagerOnTouchListener: com.google.android.material.textfield.TouchListener
    /**
     * Holds the LayoutChangeListener of kind 1 that setupClickListeners registers last, on the
     * panel's tree observer. It stays null until then.
     */
    var paramTreeListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    var pendingX = 0
    var pendingY = 0
    /**
     * Holds the kind 0 LayoutChangeListener on rootFrame's tree observer. Each call to
     * setupClickListeners stores a new instance here.
     */
    var rootLayoutListener: LayoutChangeListener? = null
    /**
     * Makes sure the detach listener on expandViewLinearView is added only once, even if
     * setupClickListeners runs more than once. Attach-state listeners add up, so a second
     * registration would fire the callback twice.
     */
    var attachListenerAdded: Boolean = false

    /**
     * Property initializers and init blocks run in declaration order, so density must stay above
     * the init blocks that scale by it; moving it below them would make them read 0f and size the
     * marker to 0 px.
     */
    // density is ExpandViewController's (set before these initializers run).
    val incidentIconsId = hashMapOf(
        "BUS" to arrayOf(R.string.home_incidents_bus, R.drawable.incidents_1),
        "MTR" to arrayOf(R.string.home_incidents_mtr, R.drawable.incidents_2),
    )
    /**
     * The SupervisorJob keeps one failed child coroutine from cancelling the others. The scope is
     * passed to map.setupMapView and map.loadIncidents, so that map work runs on the main
     * dispatcher.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val homeSearch = HomeSearchView(main)
    val locationMarker: Overlay

    init {
        PromotionClickListener(homeSearch, 0)
        val poiBitmap = BitmapFactory.decodeResource(main.resources, R.drawable.map_poi)
        // The marker is 68 dp square in pixels. For example, a density of 2.0 gives (68 *
        // 2.0).toInt() = 136, so the decoded POI bitmap is scaled to 136 × 136 px with filtering.
        val markerSize = (68 * density).toInt()
        // Creates the overlay named "Location" with an empty marker list. setupClickListeners and
        // updateHeightIfNeeded call clearMarkers on it.
        locationMarker = Overlay("Location", Bitmap.createScaledBitmap(poiBitmap, markerSize, markerSize, true), ArrayList())
    }

    val bottomNav = BottomMenuController(main)

    init {
        // icons of the bottom menu
        hashMapOf(
            "HOME" to R.drawable.bottom_home_v2,
            "TRAFFIC_NEWS" to R.drawable.bottom_traffic_v2,
            "TRANSPORT" to R.drawable.bottom_nearby_v2,
            "REALTIME" to R.drawable.bottom_realtime_v2,
            "OTHER_FUNC" to R.drawable.bottom_more_v2,
        )
    }

    val nearFabViews = LinearLayout(main)
    /**
     * Holds the map-button panel and the layer and location buttons. It is attached to the "MAIN"
     * slot.
     */
    val contentLayout = RelativeLayout(main)
    /**
     * Inflated without a parent. The same instance goes to map.setupMapView and later to
     * map.loadIncidents, so incidents are drawn into one view.
     */
    val incidentsView: LinearLayout
    /** The home map's buttons (home_map_fab) and its full-screen button. */
    val mapFab: HomeMapFabBinding
    /**
     * Kept as its own field, apart from the values grouped into mapFab.
     */
    val zoomImg: ImageView

    init {
        // map fab layout, every required child has to be present
        val fabInflater = LayoutInflater.from(main)
        // Inflated without a parent, so the layout's root is returned detached (setupClickListeners
        // puts it on the map).
        val fabRoot = fabInflater.inflate(R.layout.home_map_fab, null, false)
        // A local generic helper. When a child is missing, it throws NullPointerException with the
        // full resource name from getResourceName, so a layout that lacks an ID fails while the
        // object is being built, not on first use.
        fun <T : View> requireChild(id: Int): T =
            ViewLookup.findChildViewById<T>(fabRoot, id)
                ?: throw NullPointerException("Missing required view with ID: " + fabRoot.resources.getResourceName(id))

        // These lookups are made only to require that the child is present; their results are not
        // kept.
        requireChild<LinearLayout>(R.id.homeMapFabMainBottomContainer)
        val horizontalBar = requireChild<HorizontalScrollView>(R.id.homeMapFabMainHorizontalBar)
        val layerButtonImg = requireChild<ImageView>(R.id.homeMapFabMainMapLayerButtonImg)
        requireChild<LinearLayout>(R.id.homeMapFabMainRightContainer)
        val searchButtonImg = requireChild<ImageView>(R.id.homeMapFabMainSearchButtonImg)
        val searchButtonLabel = requireChild<TextView>(R.id.homeMapFabMainSearchButtonLabel)
        val searchButtonView = requireChild<LinearLayout>(R.id.homeMapFabMainSearchButtonView)
        val searchField = requireChild<TextView>(R.id.homeMapFabMainSearchField)
        val searchView = requireChild<LinearLayout>(R.id.homeMapFabMainSearchView)
        val settingButtonImg = requireChild<ImageView>(R.id.homeMapFabMainSettingButtonImg)
        requireChild<LinearLayout>(R.id.homeMapFabMainSpacingLayer)
        val topBar = requireChild<LinearLayout>(R.id.homeMapFabMainTopBar)
        zoomImg = requireChild<ImageView>(R.id.homeMapFabMainVectorButtonImg)
        requireChild<LinearLayout>(R.id.homeMapFabMainView)
        val weatherImg = requireChild<ImageView>(R.id.homeMapFabMainWeatherImg)
        val weatherLabel = requireChild<TextView>(R.id.homeMapFabMainWeatherLabel)
        val weatherView = requireChild<LinearLayout>(R.id.homeMapFabMainWeatherView)
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        val fabRootLayout = fabRoot as LinearLayout
        requireChild<LinearLayout>(R.id.mapFabCopyRightLayer)
        val copyRightTv = requireChild<TextView>(R.id.mapFabCopyRightTv)
        val directionButton = requireChild<LinearLayout>(R.id.mapFabDirectionButton)
        val directionButtonImg = requireChild<ImageView>(R.id.mapFabDirectionButtonImg)
        // The arguments are positional, so their order has to match HomeMapFabBinding's
        // constructor parameters one for one.
        mapFab = HomeMapFabBinding(
            horizontalBar, layerButtonImg, searchButtonImg, searchButtonLabel, searchButtonView,
            searchField, searchView, settingButtonImg, topBar, weatherImg, weatherLabel,
            weatherView, fabRootLayout, copyRightTv, directionButton, directionButtonImg
        )

        fabInflater.inflate(R.layout.incidents_view, null) as LinearLayout
        CoroutineScope(SupervisorJob() + Dispatchers.Main)

        // clear view condition
        incidentsView = inflater.inflate(R.layout.incidents_view, null) as LinearLayout

        // Passes the display width and height kept in Main to UiHelper.
        UiHelper.initScreen(Main.displayWidth, Main.displayHeight)
        RelativeLayout(main)
    }

    /** 顯示市區交通狀況  */
    val iconView = ImageView(main)

    init {
        ImageView(main)
    }

    private val incidentIcons = LinkedHashMap<String, Any>()

    /** 目前過濾 MTR/BUS  */
    var currentFilter = ""

    /**
     * Starts at Main.defaultZoom.
     */
    var zoomLevel: Float = Main.defaultZoom

    /** 最後刷新時間  */
    private val lastRefreshTime = System.currentTimeMillis()

    /** 是否需要刷新  */
    var needsRefresh = true

    /**
     * 更新主頁面
     */
    override fun setupClickListeners() {

        // Builds everything that needs the activity. The map is created first, because later steps
        // give it listeners, views and a click handler. The five bookmark lists and the info list
        // are wired next. Then the buttons over the map are built. super.setupClickListeners runs
        // only after those views exist, and the views are put into their slots after it returns.
        // The global layout listener on the panel is registered last.
        UiHelper.log(3, "updateView")
        // get Map Overlay
        map = MapOverlayController(activity)

        // add map
        map.updateView2(
            MainActivity.currentLatitude,
            MainActivity.currentLongitude,
            MainActivity.currentZoom,
            false,
            "homeView"
        )

        // These values are read again only for the log line below.
        val latF = MainActivity.currentLatitude
        val latG = MainActivity.currentLongitude
        val latH = MainActivity.currentZoom
        UiHelper.logMessage("HOME VIEW MAP ${latF}||${latG}||${latH}")

        // shortcut lists of the home search panel
        val search = homeSearch
        val searchActivity = search.activity
        // The drawable itself is not used. The !! makes a missing drawable fail here with a
        // NullPointerException.
        searchActivity.getDrawable(R.drawable.delete_svg)!!
        val mainLayout = search.mainLayout

        // Each of the five bookmark lists is set up the same way: an adapter with its own
        // PromotionCallback kind, a BookmarkTouchCallback with a list index, an ItemTouchHelper, a
        // horizontal LinearLayoutManager, and an edit button whose SwitchClickListener (kinds 17
        // to 21) gets that same touch callback object.
        search.newRouteStopAdapter = BookmarkAdapter(searchActivity, search.routeStopList, PromotionCallback(search, 2))
        // Reads the adapter back through the getter, so the RecyclerView gets the instance stored
        // on the line above.
        mainLayout.routeStopRecyclerView.adapter = search.getNewRouteStopAdapter()
        val routeStopTouchCallback = BookmarkTouchCallback(search, search.getNewRouteStopAdapter(), 4)
        val routeStopRecyclerView = mainLayout.routeStopRecyclerView
        ItemTouchHelper(routeStopTouchCallback).attachToRecyclerView(routeStopRecyclerView)
        routeStopRecyclerView.layoutManager = LinearLayoutManager(searchActivity, LinearLayoutManager.HORIZONTAL, false)
        mainLayout.routeStopBookmarkIcon.setImageDrawable(searchActivity.getDrawable(R.drawable.shortcut_bookmark_svg))
        val editButton = mainLayout.homeSearchRouteStopBookmarkEditBtn
        // constantState.newDrawable().mutate() gives the button its own copy of the background, so
        // setColor does not recolor other views that share the same drawable state. The !! throws
        // if there is no constant state, and the cast requires a GradientDrawable.
        val editBackground = editButton.background.constantState!!.newDrawable().mutate() as GradientDrawable
        editBackground.setColor(search.getThemeColor(37))
        editButton.background = editBackground
        editButton.text = searchActivity.getString(R.string.general_edit)
        editButton.contentDescription =
            searchActivity.getString(R.string.general_edit) + searchActivity.getString(R.string.talkback_button)
        UiHelper.setFontSize(editButton, R.dimen.font_size_normal, 18, search.activity)
        // Kind 17, with the route-stop touch callback, so the edit button and dragging act on one
        // callback object.
        editButton.setOnClickListener(SwitchClickListener(17, search, routeStopTouchCallback))

        // The route list follows the same pattern, with PromotionCallback kind 3 and touch index
        // 2.
        search.routeAdapter = BookmarkAdapter(searchActivity, search.routeList, PromotionCallback(search, 3))
        val routeRecyclerView = mainLayout.routeRecyclerView
        routeRecyclerView.adapter = search.getRouteAdapter()
        val routeTouchCallback = BookmarkTouchCallback(search, search.getRouteAdapter(), 2)
        ItemTouchHelper(routeTouchCallback).attachToRecyclerView(routeRecyclerView)
        routeRecyclerView.layoutManager = LinearLayoutManager(searchActivity, LinearLayoutManager.HORIZONTAL, false)
        routeRecyclerView.visibility = View.VISIBLE
        mainLayout.routeBookmarkIcon.setImageDrawable(searchActivity.getDrawable(R.drawable.shortcut_bookmark_svg))
        mainLayout.routeBookmarkEditBtn.setOnClickListener(SwitchClickListener(18, search, routeTouchCallback))

        // The location list uses PromotionCallback kind 4 and touch index 1.
        search.locationAdapter = BookmarkAdapter(searchActivity, search.locationList, PromotionCallback(search, 4))
        val locationRecyclerView = mainLayout.locationRecyclerView
        locationRecyclerView.adapter = search.getLocationAdapter()
        val locationTouchCallback = BookmarkTouchCallback(search, search.getLocationAdapter(), 1)
        ItemTouchHelper(locationTouchCallback).attachToRecyclerView(locationRecyclerView)
        locationRecyclerView.layoutManager = LinearLayoutManager(searchActivity, LinearLayoutManager.HORIZONTAL, false)
        mainLayout.locationBookmarkIcon.setImageDrawable(searchActivity.getDrawable(R.drawable.shortcut_bookmark_svg))
        locationRecyclerView.visibility = View.VISIBLE
        mainLayout.locationBookmarkEditBtn.setOnClickListener(SwitchClickListener(19, search, locationTouchCallback))

        // The car-park list uses PromotionCallback kind 5 and touch index 0.
        search.newCarParkAdapter = BookmarkAdapter(searchActivity, search.carParkList, PromotionCallback(search, 5))
        val carParkRecyclerView = mainLayout.carParkRecyclerView
        carParkRecyclerView.adapter = search.getNewCarParkAdapter()
        val carParkTouchCallback = BookmarkTouchCallback(search, search.getNewCarParkAdapter(), 0)
        ItemTouchHelper(carParkTouchCallback).attachToRecyclerView(carParkRecyclerView)
        carParkRecyclerView.layoutManager = LinearLayoutManager(searchActivity, LinearLayoutManager.HORIZONTAL, false)
        mainLayout.carParkBookmarkIcon.setImageDrawable(searchActivity.getDrawable(R.drawable.shortcut_bookmark_svg))
        mainLayout.carParkBookmarkEditBtn.setOnClickListener(SwitchClickListener(20, search, carParkTouchCallback))

        // The route-search list uses PromotionCallback kind 6 and touch index 3.
        search.newRouteSearchAdapter = BookmarkAdapter(searchActivity, search.routeSearchList, PromotionCallback(search, 6))
        val routeSearchRecyclerView = mainLayout.routeSearchRecyclerView
        routeSearchRecyclerView.adapter = search.getNewRouteSearchAdapter()
        val routeSearchTouchCallback = BookmarkTouchCallback(search, search.getNewRouteSearchAdapter(), 3)
        ItemTouchHelper(routeSearchTouchCallback).attachToRecyclerView(routeSearchRecyclerView)
        routeSearchRecyclerView.layoutManager = LinearLayoutManager(searchActivity, LinearLayoutManager.HORIZONTAL, false)
        mainLayout.routeSearchBookmarkIcon.setImageDrawable(searchActivity.getDrawable(R.drawable.shortcut_bookmark_svg))
        mainLayout.routeSearchBookmarkEditBtn.setOnClickListener(SwitchClickListener(21, search, routeSearchTouchCallback))

        // traffic news section
        mainLayout.infoSection.visibility = View.VISIBLE
        val infoItems = search.infoItems
        // The shared list is emptied before the new adapter wraps it, so it shows nothing until
        // search.refreshInfo fills it.
        infoItems.clear()
        val infoAdapter = TransportListAdapter(searchActivity, infoItems, PromotionCallback(search, 1))
        search.infoAdapter = infoAdapter
        val infoRecyclerView = mainLayout.infoRecyclerView
        infoRecyclerView.adapter = infoAdapter
        infoRecyclerView.layoutManager = LinearLayoutManager(searchActivity, LinearLayoutManager.VERTICAL, false)
        // This replaces the vertical manager set on the line above, so the info list scrolls
        // horizontally.
        infoRecyclerView.layoutManager = LinearLayoutManager(searchActivity, LinearLayoutManager.HORIZONTAL, false)
        mainLayout.infoIcon.setImageDrawable(searchActivity.getDrawable(R.drawable.shortcut_bookmark_svg))
        val newsTitle = searchActivity.getString(R.string.traffic_info_news)
        val reduceText = searchActivity.getString(R.string.talkback_click_to_reduce)
        val infoHeader = mainLayout.infoHeader
        // The "@%" placeholder in the talkback text is replaced with the news title.
        infoHeader.contentDescription = reduceText.replace("@%", newsTitle)
        infoHeader.setOnClickListener(SwitchClickListener(22, search, newsTitle))
        search.refreshInfo()
        // The pop-up advert: the promotions of EMAPI getPromotion, shown by ActivityCallback 5.
        Thread(app.ui2.BackClickListener(activity, org.json.JSONObject().put("lang", Main.languageCode), Main.serverUrl, 18)).start()

        val expandContainer = mainLayout.expandContainer
        // The transition is null after the first run, which sets it to null below.
        expandContainer.layoutTransition?.setDuration(500L)
        expandContainer.layoutTransition?.enableTransitionType(LayoutTransition.CHANGING)
        mainLayout.homeSearchGo.setOnClickListener(ExpandClickListener(search, 0))
        // With the transition removed, later size changes of the container's children no longer
        // animate.
        expandContainer.layoutTransition = null
        mainLayout.homeScrollView.viewTreeObserver.addOnScrollChangedListener(ScrollChangeListener(1, search))
        // Posted once, to run 60 000 ms (one minute) later. postDelayed does not repeat on its
        // own.
        Handler(Looper.getMainLooper()).postDelayed(SwitchRunnable(8, search), 60000L)
        // Both scroll listeners, kinds 1 and 0, go on the route-stop list.
        routeStopRecyclerView.addOnScrollListener(ScrollStateListener(search, 1))
        routeStopRecyclerView.addOnScrollListener(ScrollStateListener(search, 0))
        // The data is reloaded before the theme is applied.
        search.reloadData()
        search.applyTheme()
        mainLayout.pushTokenLabel.text = "Token " + UiHelper.getPreference(searchActivity, "pushToken", "")

        // Asks for the PTI overlay only when the zoom is below 16. For example, 15 loads it, while
        // 16 or more skips it.
        if (MainActivity.currentZoom < 16) {
            map.getPtiOverlay(activity)
        }

        // 初始化標記與監聽器
        locationMarker.clearMarkers()
        // All three map listeners are given this HomeView, so map events come back to this object.
        map.locationListener = LocationTrackedListener(9, this)
        map.positionListener = MapEventDispatcher(7, this)
        map.trackingListener = TrackingToggleListener(3, this)

        // Builds the bottom menu with "HOME" as the selected entry.
        bottomNav.setupMenu("HOME")

        UiHelper.log(3, "after initializeView")

        if (!attachListenerAdded) {
            attachListenerAdded = true
            binding.expandViewLinearView.addOnAttachStateChangeListener(
                com.google.android.material.textfield.DetachListener(15, this)
            )
        }
        UiHelper.log(3, "after isAddedOnAttachStateChangeListener: $attachListenerAdded")
        // Called for its side effect: it resizes expandViewLinearView to match_parent. The
        // returned view is not used.
        getExpandLayout()

        // Unlike the detach listener, this registration has no flag. Each run adds a new kind 0
        // listener and keeps it in rootLayoutListener.
        val layoutListener = LayoutChangeListener(this, 0)
        rootLayoutListener = layoutListener
        binding.rootFrame.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        UiHelper.log(3, "after layoutChangedListener tree")

        val touchListener = com.google.android.material.textfield.TouchListener(6, this)
        viewPagerOnTouchListener = touchListener
        homeSearch.mainLayout.homeSearchGo.setOnTouchListener(touchListener)
        UiHelper.log(3, "after setHomeSearchGoOnTouchListener")

        // setting fab
        val fabSize = (40 * density).toInt()
        val startMargin = (24 * density).toInt()
        val params = RelativeLayout.LayoutParams(fabSize, fabSize)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.topMargin = fabSize
        params.leftMargin = startMargin

        // A 40 dp blurred circle with a 32 dp settings icon centered on it. The icon's
        // RelativeLayout params put it in the middle of the container.
        val container = RelativeLayout(activity)
        container.layoutParams = params
        val bg = ImageView(activity)
        bg.layoutParams = LinearLayout.LayoutParams(fabSize, fabSize)
        bg.setImageResource(R.drawable.blur_circle)
        val icon = ImageView(activity)
        val iconSize = (32 * density).toInt()
        val iconParams = RelativeLayout.LayoutParams(iconSize, iconSize)
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        icon.layoutParams = iconParams
        icon.setImageResource(R.drawable.setting_svg)
        container.addView(bg)
        container.addView(icon)

        // 設定無障礙屬性
        container.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        container.contentDescription =
            activity.getString(R.string.setting_header) + activity.getString(R.string.talkback_button)

        // The settings button is added to the map itself, not to contentLayout, with ClickHandler
        // kind 0 and the same params.
        map.addViewToMain(container, params, ClickHandler(this, 0), 0)
        UiHelper.log(3, "after add setting fab")

        // map layer fab
        val screenDensity = activity.resources.displayMetrics.density
        val layerIcon = ImageView(activity)
        // The layer button is 35 dp, aligned bottom-right with a 55 dp right margin. The location
        // button below is 42 dp with a 10 dp right margin, so it covers 52 dp from the right edge.
        // That leaves a 3 dp gap to the left of it, where the layer button sits.
        val layerSize = (35 * screenDensity).toInt()
        val leftBtn2 = RelativeLayout(activity)
        val layerParams = RelativeLayout.LayoutParams(layerSize, layerSize)
        layerParams.setMargins(0, 0, (55 * screenDensity).toInt(), 0)
        layerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        leftBtn2.layoutParams = layerParams
        val layerBg = ImageView(activity)
        layerBg.layoutParams = LinearLayout.LayoutParams(layerSize, layerSize)
        layerBg.setImageResource(R.drawable.blur_circle)
        layerIcon.setImageResource(R.drawable.map_layer)
        val layerIconSize = (28 * screenDensity).toInt()
        val layerIconParams = RelativeLayout.LayoutParams(layerIconSize, layerIconSize)
        layerIconParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        layerIcon.layoutParams = layerIconParams
        // The inner icon is hidden from accessibility, so screen readers read the outer
        // container's description.
        layerIcon.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        leftBtn2.addView(layerBg)
        leftBtn2.addView(layerIcon)
        leftBtn2.contentDescription =
            activity.getString(R.string.general_layer) + activity.getString(R.string.talkback_button)
        // This calls the addView(View, Int) index overload. WRAP_CONTENT is -2, and a negative
        // index appends the child. The child keeps the RelativeLayout params set on it above.
        contentLayout.addView(leftBtn2, LinearLayout.LayoutParams.WRAP_CONTENT)

        // 選擇地圖圖層，點擊事件繫結到內層圖標
        layerIcon.setOnClickListener(ClickHandler(this, 1))

        // 定位圖示
        val locationMap = map
        val locSize = (42 * screenDensity).toInt()
        val locParams = RelativeLayout.LayoutParams(locSize, locSize)
        locParams.setMargins(0, 0, (10 * screenDensity).toInt(), 0)
        locParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        locParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        val leftBtn3 = RelativeLayout(activity)
        leftBtn3.layoutParams = locParams
        val locBg = ImageView(activity)
        locBg.layoutParams = LinearLayout.LayoutParams(locSize, locSize)
        locBg.setImageResource(R.drawable.blur_circle)
        val locIcon = ImageView(activity)
        locIcon.setImageResource(R.drawable.compass)
        val locIconSize = (35 * screenDensity).toInt()
        val locIconParams = RelativeLayout.LayoutParams(locIconSize, locIconSize)
        locIconParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        locIcon.layoutParams = locIconParams
        locIcon.setImageResource(R.drawable.compass)
        // As with the layer button, only the container's description is read aloud, while the
        // click is bound to the inner icon.
        locIcon.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        leftBtn3.addView(locBg)
        leftBtn3.addView(locIcon)
        leftBtn3.contentDescription =
            activity.getString(R.string.general_location) + activity.getString(R.string.talkback_button)
        contentLayout.addView(leftBtn3, LinearLayout.LayoutParams.WRAP_CONTENT)

        // 點擊事件與內層圖標繫結
        locIcon.setOnClickListener(SwitchClickListener(23, this, locationMap))

        // Makes the panel stack its children vertically.
        nearFabViews.orientation = LinearLayout.VERTICAL

        val lp = RelativeLayout.LayoutParams(-2, -2)
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        lp.bottomMargin = (23 * density).toInt()
        lp.leftMargin = startMargin

        // Gives the map the coroutine scope, the map itself and the incidents view. The same
        // incidentsView is used later by updateHomeLocation.
        map.setupMapView(activity, scope, map, incidentsView, 46, 16)
        // A tap on the no-stopping restriction lines shows their detail (TrafficLinesHandler 3).
        map.setItemClickListener(app.carpark3.TrafficLinesHandler(3, this))

        // Fills its parent in both directions (-1 is match_parent).
        contentLayout.layoutParams = LinearLayout.LayoutParams(-1, -1)
        // The map's button panel (with the district label) over the map, under its buttons.
        if (mapFab.root.parent == null) {
            contentLayout.addView(mapFab.root, 0)
        }

        UiHelper.log(3, "after mapFABView")

        // click listener
        val btn = binding.expandArrowImgView
        val arrowImage = binding.expandArrowImgViewArrowImg1
        // Kind 24, with the arrow image that updateExpandArrow changes. The same touch listener as
        // homeSearchGo is set next.
        btn.setOnClickListener(SwitchClickListener(24, this, arrowImage))
        btn.setOnTouchListener(viewPagerOnTouchListener)

        // Half the screen height in dp. If Main.screenHeight is 2400 and density is 3, this is
        // 400, so setHeightParams below gets 80, 260 and 650.
        val tempMapDensity = Main.screenHeight / density / 2

        // The visibility changes below run after the parent's setup, so they are the last ones
        // applied here.
        super.setupClickListeners()

        binding.headerBar.visibility = View.GONE
        binding.footerBar.visibility = View.GONE
        binding.mapFrame.visibility = View.VISIBLE

        viewName = "homeView"
        setHeightParams(
            80,
            tempMapDensity.toInt() - 140,
            (Main.screenHeight / density - 150).toInt()
        )
        // Each view goes into a named slot: the map in "HOME_MAP", the buttons in "MAIN", the
        // search panel in "EXPAND" and the menu bar in "MENU".
        attachViewToSlot(map.getMapLayout(), "HOME_MAP")
        attachViewToSlot(contentLayout, "MAIN")
        attachViewToSlot(homeSearch.homeView, "EXPAND")
        attachViewToSlot(bottomNav.getBottomMenuBarView(), "MENU")
        // The panel starts in state 1. The "ADDITION3" slot is shown only while
        // Main.notificationEvents is true.
        setExpandState(1)
        setSlotVisible("ADDITION3", Main.notificationEvents)

        UiHelper.log(3, "after super addView")

        // These counts are only logged.
        UiHelper.logMessage("HOME BOOKMARK LOCATION CNT =" + UiHelper.getBookmarkCount("LOCATION"))
        UiHelper.logMessage("HOME BOOKMARK ROUTE_STOP CNT =" + UiHelper.getBookmarkCount("ROUTE_STOP"))
        UiHelper.logMessage("HOME BOOKMARK CARPARK CNT =" + UiHelper.getBookmarkCount("CARPARK"))

        // This kind 1 listener on the panel is kept in paramTreeListener.
        val paramListener = LayoutChangeListener(this, 1)
        paramTreeListener = paramListener
        binding.expandViewLinearView.viewTreeObserver.addOnGlobalLayoutListener(paramListener)
        UiHelper.log(3, "after addSetParamTreeObserver")
    }

    /**
     * 重設首頁搜尋狀態並重新載入
     */
    fun resetAndRefresh() {
        // The five loaded flags are cleared before refreshAllSections, so its reload sees each
        // section as not yet loaded. The method uses map directly, so setupClickListeners must
        // have run first.
        val search = homeSearch
        search.searchLoaded = false
        search.routeStopLoaded = false
        search.routeLoaded = false
        search.locationLoaded = false
        search.carParkLoaded = false

        map.getPtiOverlay(activity)

        // The sections are refreshed before the banners are cleared. Then the menu is rebuilt, the
        // activity's expand view is set, and the menu slot is attached and shown.
        refreshAllSections()
        clearMapViews()

        bottomNav.setupMenu("HOME")
        activity.setExpandView(getExpandLayout())

        // show home
        attachViewToSlot(bottomNav.getBottomMenuBarView(), "MENU")
        setSlotVisible("MENU", true)
    }

    /**
     * Tag 0 shows the up handle, 1 the normal handle and 2 the down handle. Tags 0 and 1 use the
     * expand text and tag 2 the reduce text, each with "@%" replaced by nothing. Any other tag
     * leaves the arrow unchanged.
     */
    fun updateExpandArrow(arrowTag: Int) {
        val arrow = binding.expandArrowImgViewArrowImg1
        val act = activity
        when (arrowTag) {
            0 -> {
                arrow.setImageDrawable(act.getDrawable(R.drawable.drag_handler_up_0))
                arrow.contentDescription =
                    act.getString(R.string.talkback_click_to_expand).replace("@%", "") + act.getString(R.string.talkback_button);
            }
            1 -> {
                arrow.setImageDrawable(act.getDrawable(R.drawable.drag_handler_normal_1))
                arrow.contentDescription =
                    act.getString(R.string.talkback_click_to_expand).replace("@%", "") + act.getString(R.string.talkback_button);
            }
            2 -> {
                arrow.setImageDrawable(act.getDrawable(R.drawable.drag_handler_down_2))
                arrow.contentDescription =
                    act.getString(R.string.talkback_click_to_reduce).replace("@%", "") + act.getString(R.string.talkback_button);
            }
        }
    }

    /**
     * 展開區塊的動畫
     */
    fun animateExpandView(
        expandedIndex: Int
    ) {
        // Sets isLoaded and turns off scrolling in the home scroll view before choosing an
        // animator. The time captured below is passed to the animator as its start.
        homeSearch.isLoaded = true

        val currentTime = System.currentTimeMillis()

        homeSearch.mainLayout.homeScrollView.setScrollingEnabled(false)

        val mapParams = mainLayoutParams
        val activity2 = activity

        // Index 1 starts from the height of expandedParams, and index 2 from the height of
        // partialParams. For any other index, isLoaded is set and scrolling is turned off, but no
        // animator starts.
        when (expandedIndex) {
            1 -> {
                // The start height goes into an IntRef, and the running flag into a BooleanRef, so
                // the animator and this method hold the same mutable values.
                val startHeight = Ref.IntRef()
                startHeight.element = expandLayoutParams.height
                // Earlier animations are cleared first. The new animator runs once right away and
                // is then added to the activity's animationRunnables.
                activity2.clearAnimations()
                val animationRunning = Ref.BooleanRef()
                val normalUIAnimation = ExpandToIntermediateAnimator(currentTime, animationRunning, startHeight, this)
                normalUIAnimation.run()
                activity2.animationRunnables.add(normalUIAnimation)
            }
            2 -> {
                val startHeight = Ref.IntRef()
                startHeight.element = mapParams.height
                activity2.clearAnimations()
                val animationRunning = Ref.BooleanRef()
                val fullUIAnimation = ExpandToFullAnimator(currentTime, animationRunning, startHeight, this)
                fullUIAnimation.run()
                activity2.animationRunnables.add(fullUIAnimation)
            }
        }
    }

    /**
     * Get main view
     * @return
     */
    fun getExpandLayout(): LinearLayout {
        // Sizes the panel's linear view to match_parent in both directions and returns that same
        // view. binding.expandViewLinearView reads mainLayout's view through the PanelViews
        // getter.
        app.text.SharedHelpers.setLinearLayoutSize(-1, -1, mainLayout.expandViewLinearView as LinearLayout)
        return binding.expandViewLinearView as LinearLayout
    }

    /**
     * Uses map directly, so setupClickListeners must have run. The district label is the map
     * buttons' weather label. It gets the name from MapConstants.districtNames indexed by
     * Main.currentRegion, which must be a valid index.
     */
    fun reloadMapData() {
        homeSearch.reloadData()

        bottomNav.updateLabels()
        bottomNav.updateMenuColorsAndIcons()

        // move ui center point
        map.moveToDistrict(Main.currentRegion)

        // update number
        binding.districtLabel.text = MapConstants.districtNames[Main.currentRegion]
    }

    // reset view except map view
    fun clearMapViews() {
        val mainLayout = homeSearch.mainLayout
        // The banners are removed in both branches. With notification events on, ReloadRunnable
        // kind 1 is also posted to run 500 ms later.
        if (Main.notificationEvents) {
            mainLayout.bannerContainer.removeAllViews()
            // app timing need a delay
            Handler(Looper.getMainLooper()).postDelayed(ReloadRunnable(homeSearch, 1), 500L)
        } else {
            mainLayout.bannerContainer.removeAllViews()
        }
    }

    /**
     * Refresh all data sections
     */
    fun refreshAllSections() {
        // Reloads the data, refreshes the shortcuts and info, then applies the theme. Each adapter
        // is redrawn only when it is non-null, because the adapters are created in
        // setupClickListeners. Finally, needsRefresh is set so that updateHeightIfNeeded, called
        // right after, does its full refresh.
        reloadMapData()
        homeSearch.refreshShortcuts()
        homeSearch.refreshInfo()

        val search = homeSearch
        search.applyTheme()

        if (search.locationAdapter != null) {
            search.getLocationAdapter().notifyDataSetChanged()
        }
        if (search.routeAdapter != null) {
            search.getRouteAdapter().notifyDataSetChanged()
        }
        if (search.newRouteStopAdapter != null) {
            search.getNewRouteStopAdapter().notifyDataSetChanged()
        }
        if (search.newCarParkAdapter != null) {
            search.getNewCarParkAdapter().notifyDataSetChanged()
        }
        if (search.newRouteSearchAdapter != null) {
            search.getNewRouteSearchAdapter().notifyDataSetChanged()
        }
        val infoAdapter: RecyclerView.Adapter<*>? = search.infoAdapter
        if (infoAdapter != null) {
            infoAdapter.notifyDataSetChanged()
        }

        needsRefresh = true
        updateHeightIfNeeded()
    }

    fun resetExpandView() {
        // Clears the search state, then puts the search panel back into the "EXPAND" slot.
        homeSearch.clearSearch()
        attachViewToSlot(homeSearch.homeView, "EXPAND")
    }

    /**
     * 檢查是否需要更新
     */
    fun updateHeightIfNeeded() {
        // The flag is cleared before the work, so a call made while it runs does not repeat the
        // refresh.
        if (needsRefresh) {
            needsRefresh = false
            homeSearch.refreshShortcuts()
            attachViewToSlot(homeSearch.homeView, "EXPAND")
            locationMarker.clearMarkers()
        }

        // The first page's shortcut list must be an ArrayList or null. Any other type throws
        // ClassCastException.
        val tabList = homeSearch.pageShortcuts[0] as ArrayList<*>?

        // 根據按鈕數量調整 Tab 區塊的高度
        if (tabList != null) {
            // Fewer than 5 shortcuts give 270 dp, and 5 or more give 330 dp. At a density of 2, 4
            // shortcuts give 540 px and 5 give 660 px.
            binding.shortcutFrame.layoutParams.height = ((if (tabList.size < 5) 270 else 330) * density).toInt()
        }
    }

    /**
     * 當 global current position 變更時（例如 gps change），更新地圖
     */
    fun updateHomeLocation() {
        // Does nothing until setupClickListeners has created the map.
        if (this::map.isInitialized) {
            map.loadIncidents(activity, scope, incidentsView)
            val latitude = MainActivity.currentLatitude
            val longitude = MainActivity.currentLongitude
            UiHelper.logMessage("HMS location Homepage=$latitude||$longitude")

            // The camera target is the current position minus the fixed offsets in MapConstants,
            // at the current zoom.
            map.moveCamera(
                MainActivity.currentLatitude - MapConstants.latitudeOffset,
                MainActivity.currentLongitude - MapConstants.longitudeOffset,
                MainActivity.currentZoom
            )
        }
    }

    // region the same views, values and steps under the names the home page's parts use

    /** The panel's views: the expand panel (mainLayout), the search panel and the map buttons. */
    inner class PanelViews {
        /**
         * The getters read mainLayout on every access. They add no state, so they always return
         * the views that are there now.
         */
        val expandArrowImgView: FrameLayout get() = mainLayout.expandArrowImgView
        val expandArrowImgViewArrowImg1: ImageView get() = mainLayout.expandArrowImgViewArrowImg1
        val expandViewLinearView: LinearLayout get() = mainLayout.expandViewLinearView
        val headerBar: LinearLayout get() = mainLayout.expandViewLinearHeaderView
        val footerBar: LinearLayout get() = mainLayout.expandViewLinearMenuView
        val mapFrame: FrameLayout get() = mainLayout.expandViewMapView
        val rootFrame: FrameLayout get() = mainLayout.expandViewFrameExpandHomeView
        /**
         * Several names point to one view: tenthDivider is rootFrame, and seventhSwitchRow and
         * twelfthSwitchRow are expandViewLinearView.
         */
        val tenthDivider: FrameLayout get() = rootFrame
        val seventhSwitchRow: LinearLayout get() = expandViewLinearView
        val twelfthSwitchRow: LinearLayout get() = expandViewLinearView
        val eighthSwitchRow: LinearLayout get() = mainLayout.expandViewLinearArrowView
        val fourteenthCaptionText: FrameLayout get() = mainLayout.expandViewLinearExpandViewContainer
        val shortcutFrame: FrameLayout get() = homeSearch.mainLayout.shortcutFrame
        /**
         * The district name is written into the map buttons' weather label.
         */
        val districtLabel: TextView get() = mapFab.weatherLabel
    }
    /**
     * Property initializers run in declaration order, so binding is still null in the init blocks
     * above it. Only code that runs after construction, such as setupClickListeners, uses it.
     */
    val binding = PanelViews()
    /**
     * The same view as binding.footerBar.
     */
    val footerView: View get() = mainLayout.expandViewLinearMenuView

    /**
     * All three names give the same HomeSearchView.
     */
    val sectionManager: HomeSearchView get() = homeSearch
    val resultPanel: HomeSearchView get() = homeSearch
    val searchLayout: LinearLayout get() = homeSearch.homeView

    /** The panel's height while it animates between states. */
    val currentParams = FrameLayout.LayoutParams(-1, -1)
    /**
     * Each target set comes from the parent under two names: targetCollapsedParams, partialParams
     * and expandedParams. animateExpandView uses mainLayoutParams (partialParams) and
     * expandLayoutParams (expandedParams).
     */
    val panelLayoutParams: FrameLayout.LayoutParams get() = currentParams
    val collapsedParams: FrameLayout.LayoutParams get() = targetCollapsedParams
    val halfPanelLayoutParams: FrameLayout.LayoutParams get() = targetCollapsedParams
    val mainLayoutParams: FrameLayout.LayoutParams get() = partialParams
    val fullPanelLayoutParams: FrameLayout.LayoutParams get() = partialParams
    val expandLayoutParams: FrameLayout.LayoutParams get() = expandedParams
    val fullScreenLayoutParams: FrameLayout.LayoutParams get() = expandedParams

    fun expandViewChange(state: Int) = setExpandState(state)

    /**
     * The lateinit map property already gets a getMap() accessor on the JVM. The JvmName
     * annotation renames this function to requireMap so the two signatures do not clash.
     */
    @JvmName("requireMap") fun getMap(): MapOverlayController = map
    /**
     * Each read resizes the panel to match_parent through getExpandLayout. getLayout and getView
     * do the same.
     */
    val mainView: LinearLayout @JvmName("requireMainView") get() = getExpandLayout()
    fun getLayout(): LinearLayout = getExpandLayout()
    fun getView(): LinearLayout = getExpandLayout()

    /**
     * Reloads only the search data; unlike refresh, it does not redraw the adapters or the map.
     */
    fun refreshBookmarks() = homeSearch.reloadData()
    fun refresh() = refreshAllSections()
    /**
     * refreshLayout and reset both run resetAndRefresh.
     */
    fun refreshLayout() = resetAndRefresh()
    fun reset() = resetAndRefresh()

    // endregion
}
