package com.galbefen

import android.app.Dialog
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.location.Location
import android.location.LocationManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.window.layout.FoldingFeature
import app.promotion.PromotionData
import app.announcement.AnnouncementView
import app.beacon.BeaconScanner
import app.binding.PtRouteSearchDetail
import app.bookmark3.RouteStopPushSettingView
import app.bottommenu.LrtEtaView
import app.bottommenu.MtrEtaView
import app.bottommenu.RouteCctvController
import app.bottommenu.RouteDetailView
import app.carpark3.CarparkDetailsView
import app.carpark3.NearbyCarParkView
import app.carpark3.OnStreetParkingView
import app.click.LrtRouteView
import app.clicks.NearbyStopDialog
import app.eta.EtaRequest
import app.cycling.CyclingView
import app.home.HomeView
import app.map3.MapScreen
import app.mapview.MapPlaceholderView
import app.oblalio.OblaLioMyNewsView
import app.oblalio.OblaLioPage
import app.oblalio.OblaLioView
import app.poi.PoiSubCategoryView
import app.map2.MapOverlayController
import app.mapui.TrafficSignView
import app.routesearch.RouteSearchForm
import app.routesearch.RouteSearchP2PDetailPresenter
import app.ui3.NewQuickSearchDialog
import app.ui3.BottomActionDialog2
import app.ui3.BookmarkDialog
import app.binding.WaitingTimeDialog
import app.routesearch.RouteSearchView
import app.settings.FeedbackView
import app.settings.FontSettingView
import app.settings.SettingCarparkView
import app.settings.SettingContentView
import app.settings.SettingLangView
import app.settings.SettingLogModeView
import app.settings.SettingSpeakView
import app.settings.SettingsVoiceoverView
import app.taxi.TaxiView
import app.transport.NearbyRouteController
import app.transport.TransportInfoView
import app.transport.TransportView
import app.ui3.GeneralDialog
import app.ui3.LoadingDialog
import app.ui4.KeywordSearchPanel
import app.ui4.ExpandViewController
import app.ui4.NewWebView
import app.util2.ApiCallRunnable
import app.util2.AppConfigLoader
import app.util2.EtaAvailabilityCoroutine
import app.util2.PlayTtsTask
import app.util2.TransportSearchAction
import app.util2.UiHelper
import app.util3.ScreenHolder
import app.wayfinder.WayFinderController
import com.galbefen.activity.SplashScreenActivity
import com.galbefen.view.webview.CarParkWebController
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.util.zip.ZipFile
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import mtr.view.RouteViewHolder
import poi.PoiPanelView

/**
 * The app's one main screen. It holds the page on show (the home map with its bottom menu, and
 * every page opened from it), the route-search points the pages share, the current location, the
 * shared loading dialog and the read-out player.
 *
 * Pages are plain view trees: showView puts one in the page area and remembers the one before,
 * goBack returns to it. Each page object is made on first use and kept in a property here, so the
 * parts can reach each other's pages. The parts name the same member in several ways (a property,
 * a get/require/has/is...Initialized call); those names are kept side by side over one value.
 */
class MainActivity : AppCompatActivity() {

    // region start-up and intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Main.mainActivity = this
        isActivityActive = true
        val root = LayoutInflater.from(this).inflate(R.layout.main_activity, null, false) as LinearLayout
        mainBindingValue = MainBinding(root)
        setContentView(root)
        Main.screenWidth = resources.displayMetrics.widthPixels
        Main.screenHeight = resources.displayMetrics.heightPixels
        Main.counterW = Main.screenHeight  // the quick search sheet's height (NewQuickSearchDialog)
        loadingDialog = LoadingDialog(this)

        // The maps open where they were left, or on the default centre.
        mapCenterLat = UiHelper.getSharedPreferencesStr2(this, "last_map_center_lat", "")?.toDoubleOrNull() ?: defaultLatitude
        mapCenterLon = UiHelper.getSharedPreferencesStr2(this, "last_map_center_lng", "")?.toDoubleOrNull() ?: defaultLongitude

        showHome()
        // From the install notice's start button (AdvertisingHelper 0): the start-up mode page over home.
        if (intent.getBooleanExtra("onInstall", false)) app.startupmode.StartUpModeSettingView(this).run { setupViews(); showView((layout as app.binding.TunnelDialog).menu3Label, "StartUpModeSettingView") }
        handleIntent(intent)
        AppConfigLoader(this).run()
        // The device's app id (getappid.php, ActivityCallback 14) and the servers' addresses
        // (getAppBaseUrlDomain, then getAppBaseUrl on that domain: BaseUrlDomainCallback).
        app.tasks2.BackgroundTask(16, listOf("lang" to Main.languageCode), this).run()
        app.tunnel.ActionRunnable(7, this, JSONObject().put("lang", Main.languageCode), Ref.ObjectRef<String>().apply { element = Main.serverUrl }, this).run()
        isReady = true
        startSystemJobs()
        startAnnouncements()
        uiHandler.post(app.tasks3.TaskRunnable(12, otherInfo))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        isActive = true
        checkVersion()
    }

    override fun onPause() {
        isActive = false
        super.onPause()
    }

    override fun onDestroy() {
        isActivityActive = false
        clearAnimations()
        uiHandler.removeCallbacksAndMessages(null)
        // The delayed work dropped here held what closes the loading dialog (ActivityAction): it goes too.
        loadingDialog.hideDialog()
        stopSpeaking()
        if (Main.mainActivity === this) Main.mainActivity = null
        super.onDestroy()
    }

    @Deprecated("Back goes to the page shown before; on the home page it leaves the app.")
    override fun onBackPressed() {
        if (!navigateBack()) {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    /** What opened the screen: a deep link (SplashScreenActivity), a notification (doc), a widget,
     * the location notification (FROM). */
    var deeplinkMode = ""
    var pushDocument = ""
    var widgetType = ""
    var appWidgetID = 0
    var widgetCarParkId = ""
    var openedFrom = ""
    var deeplinkId = ""
    var deeplinkLat = 0.0
    var deeplinkLng = 0.0

    /**
     * Takes the extras of the intent that opened (or re-opened) the screen: a deep link's or a home
     * shortcut's deeplink_mode opens the page it names (openDeepLink), a notification's doc its
     * news item, a widget its car park.
     */
    fun handleIntent(intent: Intent?) {
        val extras = intent?.extras ?: return
        // An app action's data (a web app's app_data, a JSON object: UiHelper.handleRedirect) holds
        // the values its page reads, each under the name a link's query gives it.
        val appData = extras.getString("app_data") ?: ""
        if (appData.startsWith("{")) JSONObject(appData).let { o -> o.keys().forEach { k ->
            when (val v = o.get(k)) { is Int -> extras.putInt(k, v) else -> extras.putString(k, "$v") } } }
        openedFrom = extras.getString("FROM") ?: ""
        pushDocument = extras.getString("doc") ?: ""
        if (extras.getBoolean("isWidget", false)) {
            widgetType = extras.getString("widgetType") ?: ""
            appWidgetID = extras.getInt("appWidgetId", appWidgetID)
            // The car park widget opens the map on its car park.
            if (widgetType == "carPark") {
                widgetCarParkId = extras.getString("carParkId") ?: ""
                openWidgetCarPark(extras)
                val lat = extras.getString("lat")?.toDoubleOrNull()
                val lon = extras.getString("lon")?.toDoubleOrNull()
                if (lat != null && lon != null) {
                    mapCenterLat = lat
                    mapCenterLon = lon
                }
            }
            // The toll widgets open the road harbour crossings' toll page.
            if (widgetType == "realTimeTollInfo") runDelayed(500L, Runnable { openRoadHarbourCrossings("homeView") })
        }
        deeplinkMode = extras.getString("deeplink_mode") ?: ""
        UiHelper.logDebug("MainActivity intent deeplink=$deeplinkMode doc=$pushDocument widget=$widgetType from=$openedFrom")
        when (deeplinkMode) {
            "p2pPt" -> {
                val lat = extras.getString("dlat")?.toDoubleOrNull()
                val lon = extras.getString("dlon")?.toDoubleOrNull()
                if (lat != null && lon != null) {
                    destLat = lat
                    destLon = lon
                    destName = extras.getString("dlocname") ?: ""
                    runDelayed(500L, Runnable { openDeepLink(deeplinkMode, extras) })
                }
            }
            "route-info-pt" -> {
                val route = Ref.ObjectRef<String?>()
                route.element = extras.getString("route") ?: ""
                val exact = Ref.ObjectRef<String?>()
                exact.element = extras.getString("exact") ?: ""
                runDelayed(500L, Runnable {
                    try {
                        TransportSearchAction(
                            extras.getString("category"), extras.getString("subCategory") ?: "", this,
                            route, extras.getString("stop") ?: "", exact, extras.getString("numeric") ?: ""
                        ).invoke()
                    } catch (e: Exception) {
                        UiHelper.logDebug("route-info-pt deep link: $e")
                    }
                })
            }
            "openOblaLioDetail" -> {
                deeplinkId = extras.getString("id") ?: ""
                runDelayed(500L, Runnable { openDeepLink(deeplinkMode, extras) })
            }
            "eATS" -> runDelayed(500L, Runnable { openCrossEasyView() })
            // A notification's news item ("null" where the message carried no doc).
            "" -> if (pushDocument != "" && pushDocument != "null") runDelayed(500L, Runnable { openDeepLink("doc", extras) })
            else -> {
                val mode = deeplinkMode
                runDelayed(500L, Runnable { openDeepLink(mode, extras) })
            }
        }
    }

    /**
     * Opens the page of a deep link, an app link (/applink?action=) or a home shortcut
     * (UiHelper.openShortcut), in the way the app's own buttons open it, with the values the intent
     * carries. A mode no page takes leaves the home page on show.
     */
    fun openDeepLink(mode: String, extras: Bundle) {
        UiHelper.logDebug("openDeepLink $mode")
        when (mode) {
            // A route search to the destination handleIntent set (ViewClickListener 9's way).
            "p2pPt", "ROUTE_SEARCH" -> {
                if (!hasRoutePlanView()) {
                    routePlanView = RouteSearchView(this)
                    requireRoutePlanView().setup("homeView")
                }
                requireRoutePlanView().fromView = "homeView"
                showView(requireRoutePlanView().createExpandView(), "routeSearchView", "homeView")
                requireRoutePlanView().planRoute("RIDE")
            }
            // A walkability link (TaskRunnable: action walkability, oid, did, type): the route search in the
            // link's mode, its walking route's ends taken as a route search bookmark's (BookmarkView, ROUTE_SEARCH).
            "route-search" -> {
                val oid = extras.getString("oid") ?: ""
                val did = extras.getString("did") ?: ""
                if (oid.isNotEmpty() && did.isNotEmpty()) {
                    Main.selectedRouteNumber = oid
                    Main.selectedRouteBound = did
                    Main.hasSelectedRoute = true
                }
                if (!hasRoutePlanView()) {
                    routePlanView = RouteSearchView(this)
                    requireRoutePlanView().setup("homeView")
                }
                requireRoutePlanView().fromView = "homeView"
                showView(requireRoutePlanView().createExpandView(), "routeSearchView", "homeView")
                requireRoutePlanView().search(extras.getString("type") ?: "WALKING")
            }
            "CYCROUTESEARCH" -> {
                cyclingView.createView("homeView")
                showView(cyclingView.rootView(), "cyclingView", "homeView")
            }
            "BOOKMARK" -> {
                bookmarkView.initView("homeView")
                bookmarkView.reloadAll()
                showView(bookmarkView.getBookmarkView(), "myBookmark", "homeView")
            }
            "CARPARK" -> {
                nearbyCarParkView.setup("homeView")
                nearbyCarParkView.refresh()
                showView(nearbyCarParkView.createLayout(), "nearbyCarParkView", "homeView")
            }
            // The meters near the link's latitude/longitude/zoom, or near the user (BackgroundTask 14).
            "HKeMeter", "ON_STREET_PARKING" -> openOnStreetParking(extras)
            // The real-time page on its camera snapshot tab, as the page's own empty state opens it.
            "TRAFFIC_SNAPSHOT" -> {
                showPage("REALTIME", currentViewName)
                app.tordato.LiveTrafficClickListener(myLiveTrafficView, R.string.live_traffic_snapshot, 0).onClick(null)
            }
            "CATEGORY" -> openPoiCategory("homeView")
            "way_finder" -> {
                wayFinderController.open("shortcut", null)
                showView(wayFinderController.getWayFinderView(), "WayFinderView", "homeView")
            }
            // A sign's link: the signs' start points asked for (getDeeplinkWayfinder with no sign,
            // ApiCallRunnable 1, into wayfinderPoints by category action), and the sign's own: its answer
            // (CallbackLambda 5) opens the way finder from the sign's place; an unknown sign's opens nothing.
            "wayfinder" -> {
                val sign = extras.getString("sign") ?: ""
                ApiCallRunnable(this, JSONObject().put("lang", Main.languageCode), 1).run()
                app.net.ApiCaller.sendRequest(this, Main.hkeServerUrl, "getDeeplinkWayfinder", JSONObject().put("sign", sign).put("lang", Main.languageCode),
                    app.transport.CallbackLambda(this, "wayfinder$sign", sign, 5))
            }
            // The cross-boundary web app, on the control point a ControlPoint link names (-1: none).
            "xbi", "ControlPoint" -> openXbi(extras.getInt("id", -1), "homeView", extras.getString("mode") ?: "A")
            "RoadHarbourCrossings" -> openRoadHarbourCrossings("homeView")
            "sbt" -> {
                com.galbefen.view.webview.WebViewController.initialize(sbtWebView, "homeView")
                showWebView(sbtWebView.baseWebView, "sbtWebView", "homeView")
            }
            "openOblaLioDetail", "doc" -> {
                val id = if (mode == "doc") pushDocument else extras.getString("id") ?: ""
                // A shared item's link gives its type as the share names it (ClickHandler 5: i, n).
                val type = extras.getString("type") ?: ""
                oblaLioView.loadNews(mode, id, mapOf("i" to "incident", "n" to "notice")[type] ?: type)
                showView(oblaLioView.getContentView(), "oblaLioDetailView", "homeView")
            }
            // A scanned stop code: the transport page's residents' services list (menu 7) searches it.
            "QRSCAN_RS" -> {
                showPage("TRANSPORT", currentViewName)
                transportView.setViewMode(1)
                transportInfoView.currentMenu = 7
                transportInfoView.showMenu(7, false)
                com.galbefen.StopCodePoller(this, extras.getString("stopcode") ?: "", uiHandler).run()
            }
            "eATS" -> openCrossEasyView()
            // The VR video tile: the VR promotion of the home's news list, whose picture opens the player page (DispatchClickListener 2).
            "vr_player" -> homeView.homeSearch.tempList.firstOrNull { it.promotionId == "PRF0000171" && it.advertId == "TD-ADV-00000163" }
                ?.let { app.home.PromotionCallback(homeView.homeSearch, 1).invoke(it) }
        }
    }

    // endregion

    // region main layout and page switching

    private lateinit var mainBindingValue: MainBinding
    val mainBinding: MainBinding get() = mainBindingValue
    fun mainBinding(): MainBinding = mainBindingValue
    @JvmName("requireMainBinding")
    fun getMainBinding(): MainBinding = mainBindingValue
    val binding: MainBinding get() = mainBindingValue
    @JvmName("requireBinding")
    fun getBinding(): MainBinding = mainBindingValue
    fun binding(): MainBinding = mainBindingValue
    val bindingOrNull: MainBinding? get() = if (::mainBindingValue.isInitialized) mainBindingValue else null

    /** The page on show and its name, and the pages shown before it (most recent last). */
    var currentView: View? = null
    var currentViewName = ""
    fun currentViewName(): String = currentViewName
    fun currentView(): View? = currentView
    @JvmName("requireCurrentView")
    fun getCurrentView(): View? = currentView
    @JvmName("requireCurrentExpandView")
    fun getCurrentExpandView(): View? = currentView
    val currentMainView: View? get() = currentView
    fun currentPage(): String = currentViewName
    val currentPage: String get() = currentViewName
    var previousView = ""
    private val backStack = ArrayList<Pair<View, String>>()

    /**
     * Puts the page view in the page area. The page shown before is kept for goBack when
     * keepBack is set. viewName names the page (e.g. "homeView"); fromView is where it was opened
     * from.
     */
    @JvmOverloads
    fun showView(view: View, viewName: String = "", fromView: String = "", keepBack: Boolean = true) {
        val old = currentView
        // The page shown is shown again only when its frame was taken off the container (a widget's second car park).
        if (old === view && pageFrame.parent != null) return
        if (old != null && old !== view && keepBack) {
            backStack.removeAll { it.first === view }
            backStack.add(Pair(old, currentViewName))
        }
        previousView = currentViewName
        (view.parent as? ViewGroup)?.removeView(view)
        val container = mainBindingValue.container
        container.removeAllViews()
        pageFrame.removeAllViews()
        container.addView(pageFrame, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        pageFrame.addView(view, android.widget.FrameLayout.LayoutParams(-1, -1))
        currentView = view
        currentViewName = if (viewName != "") viewName else if (view === settingViewOrNull?.getView()) settingView.viewName() else view.javaClass.simpleName
        if (fromView != "") openedFrom = fromView
        // The announcement banner that another page's bottom menu took goes back into the home page's container.
        if (currentViewName == "homeView") uiHandler.post(app.home.PromotionRunnable(homeView.homeSearch, 1))
        // Back on home from another page: its bookmark strips reload what was bookmarked there (BookmarkClickListener's call).
        if (currentViewName == "homeView" && old != null) homeView.refreshBookmarks()
        hideKeyboard()
    }

    // The same call under the names the parts use.
    // The settings rows open their pages with false (SettingClickListener3, SettingClickListener4's register): the settings page stays to go back to, as their back buttons expect.
    @JvmOverloads fun showScreen(view: View, viewName: String = "", fromView: String = "", keepBack: Boolean = true) = showView(view, viewName, fromView)
    @JvmOverloads fun showContentView(view: View, viewName: String = "", fromView: String = "", keepBack: Boolean = true) = showView(view, viewName, fromView, keepBack)
    @JvmOverloads fun showWebView(view: View, viewName: String = "", fromView: String = "", keepBack: Boolean = true) = showView(view, viewName, fromView, keepBack)
    // A car park widget's tap opens its details with false (DeferredTask 5): the home page stays to go back to.
    @JvmOverloads fun switchView(view: View, viewName: String = "", fromView: String = "", keepBack: Boolean = true) = showView(view, viewName, fromView)
    // A web page's home button (NewWebView.handleBack) switches to the home page under the name "HomeView": it is the home page.
    @JvmOverloads fun switchMainView(view: View, viewName: String = "", fromView: String = "", keepBack: Boolean = true) = if (viewName == "HomeView") showHome() else showView(view, viewName, fromView, keepBack)
    // BackgroundTask 14 opens the on-street page with false: the page before it stays to go back to, as every page opened from home keeps it.
    @JvmOverloads fun updateUI(view: View, viewName: String = "", fromView: String = "", keepBack: Boolean = true) = showView(view, viewName, fromView)
    @JvmOverloads fun pushPageView(view: View, viewName: String = "", fromView: String = "", keepBack: Boolean = true) = showView(view, viewName, fromView, keepBack)
    @JvmOverloads fun showNamedView(view: View, viewName: String = "", fromView: String = "", keepBack: Boolean = true) = showView(view, viewName, fromView, keepBack)
    @JvmOverloads fun register(view: View, viewName: String = "", fromView: String = "", keepBack: Boolean = true) = showView(view, viewName, fromView)
    // The way finder's answers (both CallbackLambdas) open its page with false: the page before it stays to go back to, as for the pages above.
    @JvmOverloads fun showPage(view: View, viewName: String = "", fromView: String = "", keepBack: Boolean = true) = showView(view, viewName, fromView)
    fun openView(view: View) = showView(view)
    fun displayView(view: View) = showView(view)
    fun setMainView(view: View) = showView(view)
    fun setExpandView(view: View) = showView(view)
    fun showPanel(view: View) = showView(view)
    fun setWebLayout(view: View) = showView(view)

    /** Goes back to the page shown before. Returns false when there is none (the home page). */
    fun navigateBack(): Boolean {
        if (currentViewName == "ShortcutSettingView") saveShortcutSettings()
        if (backStack.isEmpty()) return false
        val (view, name) = backStack.removeAt(backStack.size - 1)
        showView(view, name, "", false)
        return true
    }

    fun goBack() {
        if (!navigateBack()) showHome()
    }

    fun handleBackKey() = goBack()
    fun closeCurrentView() = goBack()
    fun closePanel() = goBack()
    fun closeSettingSubview() = goBack()
    fun closeOverlayView() = goBack()
    /** The header's back button. */
    fun mapCacheB() = goBack()

    /** A layout listener a part keeps to remove it later. */
    var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * The frame the page on show sits in. A page's root takes LinearLayout params when it is made
     * (getExpandLayout) and FrameLayout params from its expand states (setExpandState): the frame
     * takes either, as FrameLayout params, before it measures.
     */
    private val pageFrame: android.widget.FrameLayout by lazy {
        object : android.widget.FrameLayout(this) {
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                for (i in 0 until childCount) {
                    val child = getChildAt(i)
                    val params = child.layoutParams
                    if (params !is android.widget.FrameLayout.LayoutParams) {
                        child.layoutParams = if (params is ViewGroup.MarginLayoutParams) android.widget.FrameLayout.LayoutParams(params) else android.widget.FrameLayout.LayoutParams(params)
                    }
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }

    /**
     * The bottom menu's page switch: key is the menu key (HOME, TRAFFIC_NEWS, OTHER_FUNC,
     * TRANSPORT, REALTIME), fromView the page selected before. Each key opens the page that
     * BottomMenuController names for it; OTHER_FUNC opens the all-functions dialog over the page.
     */
    fun showPage(key: String, fromView: String) {
        UiHelper.logDebug("showPage $key from $fromView")
        when (key) {
            "TRAFFIC_NEWS" -> {
                oblaLioPage.setupLayout(fromView)
                attachBottomMenu(oblaLioPage.mainLayout.menuView as ViewGroup, key)
                showView(oblaLioPage.mainLayout.root, "oblaLioView", fromView)
            }
            "TRANSPORT" -> {
                transportView.setFromView(fromView)
                showView(transportView.getExpandView(), "nearbyTransportView", fromView)
            }
            "REALTIME" -> {
                val page = liveTrafficConditionsView
                attachBottomMenu(page.binding.root.findViewById(R.id.live_traffic_bottom_menu_view), key)
                // The page's first tab, my live traffic (selectTab opens a mode's own tab).
                page.showTab(0)
            }
            "OTHER_FUNC" -> app.ui3.OtherFunctionDialog(this).show()
            else -> showHome()
        }
    }

    /** A page without a bottom menu of its own gets one in its menu slot, with its key marked. */
    private fun attachBottomMenu(slot: ViewGroup, key: String) {
        val menu = app.bottommenu.BottomMenuController(this)
        menu.setupMenu(key)
        slot.removeAllViews()
        slot.addView(menu.getBottomMenuBarView())
    }

    fun openPage(key: String, fromView: String) = showPage(key, fromView)

    /** Makes the home page on first use and shows it, with nothing to go back to. */
    fun showHome() {
        val home = homeView
        if (!homeReady) {
            homeReady = true
            home.setupClickListeners()
        }
        backStack.clear()
        showView(home.getExpandLayout(), "homeView", "", false)
    }

    private var homeReady = false

    /** The real-time page's content: the user's bookmarked cameras, speed panels and journey times. */
    val myLiveTrafficView: app.tordato.LiveTrafficView get() = liveTrafficConditionsView.liveTrafficView

    /** Called by the bottom menu once its views are made. */
    fun onBottomMenuCreated() {
        UiHelper.logDebug("bottom menu created on $currentViewName")
    }

    // endregion

    // region page objects

    private var homeViewRef: HomeView? = null
    /** The home page (map, shortcuts, bookmarks, bottom menu). */
    var homeView: HomeView
        get() = homeViewRef ?: HomeView(this).also { homeViewRef = it }
        set(value) { homeViewRef = value }
    val homeViewOrNull: HomeView? get() = homeViewRef
    @JvmName("requireHomeViewValue") fun getHomeView(): HomeView = homeView
    fun requireHomeView(): HomeView = homeView
    @JvmName("requireHomeController") fun getHomeController(): HomeView = homeView
    val homeController: HomeView get() = homeView

    private var routeSearchViewRef: RouteSearchView? = null
    /** The route search (journey planner) page. */
    var routeSearchView: RouteSearchView
        get() = routeSearchViewRef ?: RouteSearchView(this).also { routeSearchViewRef = it }
        set(value) { routeSearchViewRef = value }
    fun routeSearchView(): RouteSearchView = routeSearchView
    @JvmName("requireRouteSearchViewValue") fun getRouteSearchView(): RouteSearchView = routeSearchView
    fun requireRoutePlanView(): RouteSearchView = routeSearchView
    @JvmName("requireJourneyPlannerView") fun getJourneyPlannerView(): RouteSearchView = routeSearchView
    fun routePlanner(): RouteSearchView = routeSearchView
    fun isRoutePanelOpen() = routeSearchViewRef != null
    fun isRouteSearchViewInitialized() = routeSearchViewRef != null
    fun isJourneyPlannerViewInitialized() = routeSearchViewRef != null
    fun hasRoutePlanView() = routeSearchViewRef != null
    fun hasRouteSearchView() = routeSearchViewRef != null
    val isStagingReady: Boolean get() = routeSearchViewRef != null
    var journeyPlannerView: RouteSearchView
        get() = routeSearchView
        set(value) { routeSearchView = value }
    var routePlanView: RouteSearchView
        get() = routeSearchView
        set(value) { routeSearchView = value }
    var routePanel: RouteSearchView
        get() = routeSearchView
        set(value) { routeSearchView = value }
    var createParkNRides: RouteSearchView
        get() = routeSearchView
        set(value) { routeSearchView = value }
    var wayFinderPanel: RouteSearchView
        get() = routeSearchView
        set(value) { routeSearchView = value }
    var stagingUrlE: RouteSearchView
        get() = routeSearchView
        set(value) { routeSearchView = value }

    private var transportViewRef: TransportView? = null
    /** The nearby transport page (bottom menu TRANSPORT). */
    var transportView: TransportView
        get() = transportViewRef ?: TransportView(this).also { transportViewRef = it }
        set(value) { transportViewRef = value }
    var transportViewInstance: TransportView?
        get() = transportViewRef
        set(value) { transportViewRef = value }
    fun transportView(): TransportView = transportView
    @JvmName("requireTransportViewValue") fun getTransportView(): TransportView = transportView
    fun requireTransportView(): TransportView = transportView
    fun isTransportViewInitialized() = transportViewRef != null
    fun hasTransportView() = transportViewRef != null

    private var transportInfoViewRef: TransportInfoView? = null
    /** The route information page (by mode and operator). */
    var transportInfoView: TransportInfoView
        get() = transportInfoViewRef ?: TransportInfoView(this).also { transportInfoViewRef = it }
        set(value) { transportInfoViewRef = value }
    var transportInfoViewInstance: TransportInfoView?
        get() = transportInfoViewRef
        set(value) { transportInfoViewRef = value }
    fun transportInfoView(): TransportInfoView = transportInfoView
    fun isTransportInfoViewInitialized() = transportInfoViewRef != null
    fun isMapReady() = transportInfoViewRef != null
    /** Whether the route information panel is open. */
    var isTransportInfoShown = false
    @JvmName("applyTransportInfoShown") fun setTransportInfoShown(shown: Boolean) { isTransportInfoShown = shown }
    fun updateTransportInfoState(shown: Boolean) { isTransportInfoShown = shown }

    private var taxiViewRef: TaxiView? = null
    /** The taxi stands page. */
    var taxiView: TaxiView
        get() = taxiViewRef ?: TaxiView(this).also { taxiViewRef = it }
        set(value) { taxiViewRef = value }
    var taxiViewInstance: TaxiView?
        get() = taxiViewRef
        set(value) { taxiViewRef = value }
    fun taxiView(): TaxiView = taxiView
    @JvmName("requireTaxiViewValue") fun getTaxiView(): TaxiView = taxiView

    private var mtrEtaViewRef: MtrEtaView? = null
    /** The MTR station ETA page. */
    var mtrEtaView: MtrEtaView
        get() = mtrEtaViewRef ?: MtrEtaView(this).also { mtrEtaViewRef = it }
        set(value) { mtrEtaViewRef = value }
    fun mtrEtaView(): MtrEtaView = mtrEtaView
    fun requireMtrEtaView(): MtrEtaView = mtrEtaView
    var mtrEtaViewInstance: MtrEtaView?
        get() = mtrEtaViewRef
        set(value) { mtrEtaViewRef = value }
    fun hasMtrEtaView() = mtrEtaViewRef != null
    fun isMtrEtaViewInitialized() = mtrEtaViewRef != null
    fun isMtrEtaViewReady() = mtrEtaViewRef != null

    private var lrtEtaViewRef: LrtEtaView? = null
    /** The light rail stop ETA page. */
    var lrtEtaView: LrtEtaView
        get() = lrtEtaViewRef ?: LrtEtaView(this).also { lrtEtaViewRef = it }
        set(value) { lrtEtaViewRef = value }
    fun lrtEtaView(): LrtEtaView = lrtEtaView
    fun requireLrtEtaView(): LrtEtaView = lrtEtaView
    var lrtEtaViewInstance: LrtEtaView?
        get() = lrtEtaViewRef
        set(value) { lrtEtaViewRef = value }
    fun hasLrtEtaView() = lrtEtaViewRef != null
    fun isLrtEtaViewInitialized() = lrtEtaViewRef != null

    private var lrtRouteViewRef: LrtRouteView? = null
    /** The light rail route page. */
    var lrtRouteView: LrtRouteView
        get() = lrtRouteViewRef ?: LrtRouteView(this).also { lrtRouteViewRef = it }
        set(value) { lrtRouteViewRef = value }
    var lrtRouteViewInstance: LrtRouteView?
        get() = lrtRouteViewRef
        set(value) { lrtRouteViewRef = value }
    fun lrtRouteView(): LrtRouteView = lrtRouteView

    private var routeViewHolderRef: RouteViewHolder? = null
    /** The MTR route page. */
    var routeViewHolder: RouteViewHolder
        get() = routeViewHolderRef ?: RouteViewHolder(this, 9).also { routeViewHolderRef = it }
        set(value) { routeViewHolderRef = value }
    var mtrRouteViewInstance: RouteViewHolder?
        get() = routeViewHolderRef
        set(value) { routeViewHolderRef = value }
    fun mtrRouteView(): RouteViewHolder = routeViewHolder
    fun isRouteViewHolderInitialized() = routeViewHolderRef != null
    fun isMtrRouteViewInitialized() = routeViewHolderRef != null

    private var routeDetailViewRef: RouteDetailView? = null
    /** The stop list of a route, with ETA. */
    var routeDetailView: RouteDetailView
        get() = routeDetailViewRef ?: RouteDetailView(this).also { routeDetailViewRef = it }
        set(value) { routeDetailViewRef = value }
    @JvmName("requireRouteDetailViewValue") fun getRouteDetailView(): RouteDetailView = routeDetailView
    fun requireRouteDetailView(): RouteDetailView = routeDetailView
    fun isRouteDetailShown() = routeDetailViewRef != null

    private var nearbyCarParkViewRef: NearbyCarParkView? = null
    /** The car parks near a place. */
    var nearbyCarParkView: NearbyCarParkView
        get() = nearbyCarParkViewRef ?: NearbyCarParkView(this).also { nearbyCarParkViewRef = it }
        set(value) { nearbyCarParkViewRef = value }
    var carParkView: NearbyCarParkView
        get() = nearbyCarParkView
        set(value) { nearbyCarParkView = value }
    @JvmName("requireNearbyCarParkViewValue") fun getNearbyCarParkView(): NearbyCarParkView = nearbyCarParkView
    fun requireCarParkView(): NearbyCarParkView = nearbyCarParkView
    fun isNearbyCarParkViewInitialized() = nearbyCarParkViewRef != null
    fun isCarParkViewInitialized() = nearbyCarParkViewRef != null
    fun hasCarParkView() = nearbyCarParkViewRef != null
    fun hasSearchResultView() = nearbyCarParkViewRef != null
    fun isNearbyCarParkShown() = nearbyCarParkViewRef != null && currentViewName == "nearbyCarParkView"

    private var carparkDetailsViewRef: CarparkDetailsView? = null
    /** The car park detail page. */
    var carparkDetailsView: CarparkDetailsView
        get() = carparkDetailsViewRef ?: CarparkDetailsView(this).also { carparkDetailsViewRef = it }
        set(value) { carparkDetailsViewRef = value }
    var carParkDetails: CarparkDetailsView
        get() = carparkDetailsView
        set(value) { carparkDetailsView = value }
    var carParkDetailsView: CarparkDetailsView
        get() = carparkDetailsView
        set(value) { carparkDetailsView = value }
    fun getCarparkDetails(): CarparkDetailsView = carparkDetailsView
    fun hasCarParkDetails() = carparkDetailsViewRef != null
    fun isCarparkDetailsViewInitialized() = carparkDetailsViewRef != null
    fun isCarParkDetailsViewInitialized() = carparkDetailsViewRef != null
    fun isCarparkDetailsReady() = carparkDetailsViewRef != null

    private var carParkWebControllerRef: CarParkWebController? = null
    /** The car park web page. */
    var carParkWebController: CarParkWebController
        get() = carParkWebControllerRef ?: CarParkWebController(this).also { carParkWebControllerRef = it }
        set(value) { carParkWebControllerRef = value }
    @JvmName("requireCarParkWebControllerValue") fun getCarParkWebController(): CarParkWebController = carParkWebController
    fun obtainCarParkWebController(): CarParkWebController = carParkWebController
    fun hasCarParkWebController() = carParkWebControllerRef != null
    fun isCarParkWebControllerInitialized() = carParkWebControllerRef != null
    var webViewLayout: View? = null
    var webViewContainer: LinearLayout? = null

    /** The web app pages' controllers, by module: each takes the page's messages (WebViewRegistry). */
    val xbiWebView: app.listener.XbiWebViewHandler by lazy { app.listener.XbiWebViewHandler(this) }
    val ospWebView: com.galbefen.view.webview.WebViewController by lazy { com.galbefen.view.webview.WebViewController(this) }
    val rttWebView: com.galbefen.view.webview.WebViewController by lazy { com.galbefen.view.webview.WebViewController(this) }
    val ptWebView: com.galbefen.view.webview.WebViewController by lazy { com.galbefen.view.webview.WebViewController(this) }
    val sbtWebView: com.galbefen.view.webview.WebViewController by lazy { com.galbefen.view.webview.WebViewController(this) }
    val carParkWebView: CarParkWebController get() = carParkWebController

    private var onStreetParkingViewRef: OnStreetParkingView? = null
    /** The on-street parking page. */
    var onStreetParkingView: OnStreetParkingView
        get() = onStreetParkingViewRef ?: OnStreetParkingView(this).also { onStreetParkingViewRef = it }
        set(value) { onStreetParkingViewRef = value }
    val onStreetParkingViewOrNull: OnStreetParkingView? get() = onStreetParkingViewRef

    private var cyclingViewRef: CyclingView? = null
    /** The cycling page. */
    var cyclingView: CyclingView
        get() = cyclingViewRef ?: CyclingView(this).also { cyclingViewRef = it }
        set(value) { cyclingViewRef = value }
    fun requireCyclingView(): CyclingView = cyclingView
    fun isCyclingViewInitialized() = cyclingViewRef != null

    private var oblaLioViewRef: OblaLioView? = null
    /** The traffic news page. */
    var oblaLioView: OblaLioView
        get() = oblaLioViewRef ?: OblaLioView(this).also { oblaLioViewRef = it }
        set(value) { oblaLioViewRef = value }
    @JvmName("requireOblaLioViewValue") fun getOblaLioView(): OblaLioView = oblaLioView
    fun isOblaLioViewInitialized() = oblaLioViewRef != null
    fun isOblaLioReady() = oblaLioViewRef != null

    private var oblaLioMyNewsViewRef: OblaLioMyNewsView? = null
    /** The "my news" settings page. */
    var oblaLioMyNewsView: OblaLioMyNewsView
        get() = oblaLioMyNewsViewRef ?: OblaLioMyNewsView(this).also { oblaLioMyNewsViewRef = it }
        set(value) { oblaLioMyNewsViewRef = value }
    @JvmName("requireOblaLioMyNewsViewValue") fun getOblaLioMyNewsView(): OblaLioMyNewsView = oblaLioMyNewsView
    fun requireOblaLioMyNewsView(): OblaLioMyNewsView = oblaLioMyNewsView
    fun isOblaLioMyNewsViewInitialized() = oblaLioMyNewsViewRef != null

    private var oblaLioPageRef: OblaLioPage? = null
    /** The traffic news pager. */
    var oblaLioPage: OblaLioPage
        get() = oblaLioPageRef ?: OblaLioPage(this).also { oblaLioPageRef = it }
        set(value) { oblaLioPageRef = value }
    fun isOblaLioPageInitialized() = oblaLioPageRef != null

    private var poiSubCategoryViewRef: PoiSubCategoryView? = null
    /** The place category list. */
    var poiSubCategoryView: PoiSubCategoryView
        get() = poiSubCategoryViewRef ?: PoiSubCategoryView(this).also { poiSubCategoryViewRef = it }
        set(value) { poiSubCategoryViewRef = value }
    fun getPoiSubCategory(): PoiSubCategoryView = poiSubCategoryView

    private var poiPanelViewRef: PoiPanelView? = null
    /** The place panel of the quick search. */
    fun getPoiPanelView(): PoiPanelView = poiPanelViewRef ?: PoiPanelView(this).also { poiPanelViewRef = it }
    fun setPoiPanelView(view: PoiPanelView) {
        poiPanelViewRef = view
    }

    private var routeCctvControllerRef: RouteCctvController? = null
    /** The CCTV along a route. */
    var routeCctvController: RouteCctvController
        get() = routeCctvControllerRef ?: RouteCctvController(this).also { routeCctvControllerRef = it }
        set(value) { routeCctvControllerRef = value }
    var cctvView: RouteCctvController
        get() = routeCctvController
        set(value) { routeCctvController = value }
    fun isRouteCctvControllerInitialized() = routeCctvControllerRef != null
    fun isCctvViewInitialized() = routeCctvControllerRef != null
    fun isRouteCctvReady() = routeCctvControllerRef != null

    private var routeStopPushSettingViewRef: RouteStopPushSettingView? = null
    /** The scheduled ETA push settings of a bookmarked stop. */
    var routeStopPushSettingView: RouteStopPushSettingView
        get() = routeStopPushSettingViewRef ?: RouteStopPushSettingView(this).also { routeStopPushSettingViewRef = it }
        set(value) { routeStopPushSettingViewRef = value }
    fun isRouteStopPushSettingViewInitialized() = routeStopPushSettingViewRef != null

    private var searchPanelRef: KeywordSearchPanel? = null
    /** The keyword search panel. */
    var searchPanel: KeywordSearchPanel
        get() = searchPanelRef ?: KeywordSearchPanel(this).also { searchPanelRef = it }
        set(value) { searchPanelRef = value }
    var keywordSearchPanel: KeywordSearchPanel?
        get() = searchPanelRef
        set(value) { searchPanelRef = value }
    fun searchPanel(): KeywordSearchPanel = searchPanel
    fun requireSearchPanel(): KeywordSearchPanel = searchPanel
    fun requireKeywordSearchPanel(): KeywordSearchPanel = searchPanel

    private var wayFinderControllerRef: WayFinderController? = null
    /** The way finder. */
    var wayFinderController: WayFinderController
        get() = wayFinderControllerRef ?: WayFinderController(this).also { wayFinderControllerRef = it }
        set(value) { wayFinderControllerRef = value }
    @JvmName("requireWayFinderController") fun getWayFinderController(): WayFinderController = wayFinderController
    fun getWayFinder(): WayFinderController = wayFinderController
    fun isWayFinderInitialized() = wayFinderControllerRef != null
    fun hasWayFinderPanel() = wayFinderControllerRef != null

    lateinit var mapLocationView: MapScreen

    private var testMapViewRef: MapPlaceholderView? = null
    var testMapView: MapPlaceholderView
        get() = testMapViewRef ?: MapPlaceholderView(this).also { testMapViewRef = it }
        set(value) { testMapViewRef = value }
    fun isTestMapViewInitialized() = testMapViewRef != null

    private var realtimeControllerRef: NearbyRouteController? = null
    /** The nearby routes list of the transport page. */
    var realtimeController: NearbyRouteController
        get() = realtimeControllerRef ?: throw UninitializedPropertyAccessException("realtimeController")
        set(value) { realtimeControllerRef = value }
    fun isRealtimeControllerInitialized() = realtimeControllerRef != null
    fun getNearbyTransportView(): NearbyRouteController = realtimeController

    /** The announcement banner (pinned notices). */
    val announcementView: AnnouncementView by lazy { AnnouncementView(this).also { it.initViews() } }
    fun announcementView(): AnnouncementView = announcementView
    @JvmName("requireAnnouncementView") fun getAnnouncementView(): AnnouncementView = announcementView
    fun getAnnouncementBanner(): AnnouncementView = announcementView
    fun announcementSection(): AnnouncementView = announcementView
    fun newsBar(): AnnouncementView = announcementView

    /** The view the bottom menu shows above its tabs on the news and transport pages. */
    inner class AdditionViewProvider {
        fun getView(): View = announcementView.announcementViewContainer
    }

    private val additionViewProvider by lazy { AdditionViewProvider() }
    @JvmName("requireAdditionViewProvider") fun getAdditionViewProvider(): AdditionViewProvider = additionViewProvider

    var ptRouteSearchDetail: PtRouteSearchDetail? = null
    @JvmName("requirePtRouteSearchDetail") fun getPtRouteSearchDetail(): PtRouteSearchDetail = ptRouteSearchDetail!!

    /** The bluetooth beacon scanner (way finding). */
    var beaconScanner: BeaconScanner? = null
    fun isBeaconScannerReady() = beaconScanner != null

    // Settings pages: each is made by the settings list when first opened.
    var carparkView: SettingCarparkView? = null
    @JvmName("requireCarparkView") fun getCarparkView(): SettingCarparkView = carparkView ?: SettingCarparkView(this).also { carparkView = it }
    var contentView: SettingContentView? = null
    @JvmName("requireContentView") fun getContentView(): SettingContentView = contentView ?: SettingContentView(this).also { contentView = it }
    fun hasContentView() = contentView != null
    val contentViewOrNull: SettingContentView? get() = contentView
    var feedbackView: FeedbackView? = null
    @JvmName("requireFeedbackView") fun getFeedbackView(): FeedbackView = feedbackView ?: FeedbackView(this).also { feedbackView = it }
    var langView: SettingLangView? = null
    @JvmName("requireLangView") fun getLangView(): SettingLangView = langView ?: SettingLangView(this).also { langView = it }
    fun getSettingLangView(): SettingLangView = getLangView()
    var fontView: FontSettingView? = null
    @JvmName("requireFontView") fun getFontView(): FontSettingView = fontView ?: FontSettingView(this).also { fontView = it }
    fun getFontSettingView(): FontSettingView = getFontView()
    var speakView: SettingSpeakView? = null
    @JvmName("requireSpeakView") fun getSpeakView(): SettingSpeakView = speakView ?: SettingSpeakView(this).also { speakView = it }
    fun getSettingSpeakView(): SettingSpeakView = getSpeakView()
    var voiceoverView: SettingsVoiceoverView? = null
    @JvmName("requireVoiceoverView") fun getVoiceoverView(): SettingsVoiceoverView = voiceoverView!!
    fun getSettingsVoiceoverView(): SettingsVoiceoverView = voiceoverView!!
    var notificationView: ScreenHolder? = null
    @JvmName("requireNotificationView") fun getNotificationView(): ScreenHolder = notificationView!!
    var settingLogModeView: SettingLogModeView? = null
    fun requireSettingLogModeView(): SettingLogModeView = settingLogModeView ?: SettingLogModeView(this).also { settingLogModeView = it }

    // endregion

    // region which page is on show

    /** A page made and on show (the home page is shown under its name "homeView"). */
    private fun isShown(page: ExpandViewController?) = page != null && currentView != null && currentViewName != "homeView" &&
        currentView === page.mainLayout.expandViewLinearView

    fun isRouteSearchVisible() = isShown(routeSearchViewRef)
    fun isRouteSearchShown() = isShown(routeSearchViewRef)
    fun isInRouteSearch() = isShown(routeSearchViewRef)
    fun isRouteResultVisible() = isShown(routeSearchViewRef) && routeSearchView.resultLoaded
    fun isParkNRideShown() = isShown(routeSearchViewRef) && transferType != ""
    fun isExpandViewShown() = currentView != null
    fun isHeaderPanelShown() = currentView != null
    fun isPanelVisible() = currentView != null
    fun isTrackAvailable() = currentLocation != null

    /** Whether the smart keyboard (route number pad) is up, and the keyword search mode. */
    var isSmartKeyboardShown = false
    @JvmName("applySmartKeyboardShown") fun setSmartKeyboardShown(shown: Boolean) { isSmartKeyboardShown = shown }
    fun hideSmartKeyboard() { isSmartKeyboardShown = false }
    var isSearchMode = false
    @JvmName("setSearchModeValue") fun setSearchMode(searchMode: Boolean) { isSearchMode = searchMode }

    /** A bottom menu switch or setting changed: the home page takes it in. */
    fun refreshNews() {
        homeViewRef?.bottomNav?.updateAdditionView()
    }

    /** Language or theme changed: the screen is made again in the new one. */
    fun refreshUi() = recreate()

    /**
     * Settings, "PT DB download" confirmed (DialogClickListener 1): the transport database is
     * downloaded again (OfflineDbUpdater), the loading dialog up meanwhile; a bad file is told
     * (forceReload) and a good one shows its data version on the settings page (showProgress).
     */
    fun reloadApp(forceReload: Boolean, showProgress: Boolean) {
        if (showProgress) loadingDialog.show(getString(R.string.general_loading))
        lifecycleScope.launch { app.util2.OfflineDbUpdater(this@MainActivity, forceReload, showProgress).invoke(this) }
    }

    fun closeApp() = finishAffinity()

    /** The connection is back: the "no connection" dialog goes. */
    fun refreshStatus() {
        if (networkErrorDialog.isShowing && UiHelper.isNetworkAvailable(this)) networkErrorDialog.dismiss()
    }

    /** The language changed: the cached news of that category ("INCIDENT", "NOTICE") is dropped. */
    fun refreshCategory(category: String) {
        when (category) {
            "INCIDENT" -> Main.incidentHashMap.clear()
            "NOTICE" -> Main.noticeHashMap.clear()
        }
    }

    /** The bottom menu texts and icons are drawn again (language or theme change). */
    var isMenuRefreshed = false
    fun refreshMenu() {
        homeViewRef?.bottomNav?.let {
            it.updateLabels()
            it.updateMenuColorsAndIcons()
        }
    }
    @JvmName("setMenuRefreshedValue") fun setMenuRefreshed(refreshed: Boolean) { isMenuRefreshed = refreshed }

    // endregion

    // region start-up configuration

    /**
     * The app config is in (getAppConfig): asks the server for the rest of the start-up data,
     * the labels, web apps, home shortcuts, MTR lines, custom icons and the ETA availability.
     */
    fun continueStartup() {
        val params = JSONObject().put("lang", Main.languageCode)
        for (kind in 2..6) ApiCallRunnable(this, params, kind).run()
        lifecycleScope.launch { EtaAvailabilityCoroutine(this@MainActivity, Main.hkeServerUrl, params).start() }
    }

    fun branchConfig() = continueStartup()

    /**
     * Reads the stored app config (appConfigData): each setting code with CODEPARAM and its
     * EN/TC/SC texts goes into Main.routeCache, and the ETA retry settings into Main.
     */
    fun finishStartup() {
        val data = UiHelper.getSharedPreferencesStr2(this, "appConfigData", "") ?: ""
        if (data.isEmpty()) return
        val config = try {
            JSONObject(data)
        } catch (e: org.json.JSONException) {
            return
        }
        for (key in config.keys()) {
            val item = config.optJSONObject(key) ?: continue
            Main.routeCache[key] = app.model2.ConfigValue(item)
        }
        config.optJSONObject("ETA_RETRY_TIMEOUT")?.let { Main.etaRetryTimeout = it.optString("CODEPARAM").split(",") }
        config.optJSONObject("ETA_DELAY_RETRY_TIME")?.let { Main.etaDelayRetryTime = it.optString("CODEPARAM").split(",") }
        config.optJSONObject("ETA_DELAY_RETRY_COMP")?.let { Main.etaDelayRetryCompany = it.optString("CODEPARAM").split("|") }
        config.optJSONObject("PT_HEADWAY_AVAIL")?.let { Main.headwayAvailable = it.optString("CODEPARAM").split("|") }
        checkTransportDbUpdate()
    }

    fun applyConfig() = finishStartup()

    /** The web apps' settings (getWebAppConfig) are in: the home shortcuts are drawn again with them. */
    fun refreshWebAppConfig() {
        homeViewRef?.homeSearch?.refreshShortcuts()
    }

    /** The news updates checked in the background replace the cached incidents and notices. */
    fun updateIncidents(updatedData: Map<String, JSONObject>) {
        Main.incidentHashMap = HashMap(updatedData)
    }

    fun updateNotices(updatedData: Map<String, JSONObject>) {
        Main.noticeHashMap = HashMap(updatedData)
    }

    /** The config says this version must be updated: asks to open the store. */
    fun showUpdateDialog() {
        val data = UiHelper.getSharedPreferencesStr2(this, "appConfigData", "") ?: ""
        val force = try {
            JSONObject(data).optJSONObject("FORCE_UPDATE")?.optString("CODEPARAM") == "Y"
        } catch (e: org.json.JSONException) {
            false
        }
        if (!force || isFinishing) return
        android.app.AlertDialog.Builder(this)
            .setMessage(R.string.general_update_message)
            .setCancelable(false)
            .setPositiveButton(R.string.general_update) { _, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            }
            .show()
    }

    fun applyAppConfigUpdate() = showUpdateDialog()

    // endregion

    // region route search points

    /** The origin of a route search. */
    var originLat = 0.0
    var originLon = 0.0
    var originName = ""
    var originId = ""
    var originFt = ""
    var originCode = ""
    var originDetail = ""
    var originStopId = ""
    var originPoiType = ""
    var originPoiId = ""
    var originQuery = ""

    /** The destination of a route search. */
    var destLat = 0.0
    var destLon = 0.0
    var destName = ""
    var destId = ""
    var destFt = ""
    var destCode = ""
    var destDetail = ""
    var destStopId = ""
    var destPoiType = ""
    var destPoiId = ""

    /** The via point, or the transfer point of a park-and-ride plan ("PARK" or "MTROnly"). */
    var intermediateLat = 0.0
    var intermediateLon = 0.0
    var interchangeName = ""
    var transferType = ""

    /** The fares of the chosen legs, the departure time and weekday ("" for now). */
    var originFare = ""
    var destFare = ""
    var searchTime = ""
    var searchWeekday = ""
    var pickedDateTime = ""
    /** Which point a picked place becomes: "S" the origin, "E" the destination. */
    var searchPointType = ""
    fun getRouteSearchPointType(): String = searchPointType
    var selectedPlaceId = ""
    var selectedPlaceName = ""

    // The origin under the other names the parts use.
    var startLat: Double get() = originLat; set(value) { originLat = value }
    var startLon: Double get() = originLon; set(value) { originLon = value }
    var startLng: Double get() = originLon; set(value) { originLon = value }
    var originLng: Double get() = originLon; set(value) { originLon = value }
    var fromLatitude: Double get() = originLat; set(value) { originLat = value }
    var fromLongitude: Double get() = originLon; set(value) { originLon = value }
    var startLatitude: Double get() = originLat; set(value) { originLat = value }
    var startLongitude: Double get() = originLon; set(value) { originLon = value }
    var startName: String get() = originName; set(value) { originName = value }
    var stopName: String get() = originName; set(value) { originName = value }
    var startAddress: String get() = originCode; set(value) { originCode = value }
    var startDescription: String get() = originDetail; set(value) { originDetail = value }
    var nearbyOnStreetEnable: String get() = originCode; set(value) { originCode = value }
    var nearbyParkingSpaceEnable: String get() = originDetail; set(value) { originDetail = value }
    var originAddress: String get() = originCode; set(value) { originCode = value }
    var fromHint: String get() = originCode; set(value) { originCode = value }
    var fromSubtext: String get() = originDetail; set(value) { originDetail = value }
    val p2pOriginName: String get() = originName
    val routeSearchOrigin: String get() = originName
    @JvmName("setOriginNameValue") fun setOriginName(name: String) { originName = name }
    fun updateOriginName(name: String) { originName = name }
    fun applyOriginName(name: String) { originName = name }
    fun updateStartName(name: String) { originName = name }
    fun setFromLabel(name: String) { originName = name }
    fun setCurrentRouteId2(name: String) { originName = name }
    @JvmName("setOriginLatValue") fun setOriginLat(lat: Double) { originLat = lat }
    @JvmName("setOriginLonValue") fun setOriginLon(lon: Double) { originLon = lon }
    fun setPreviousLatitude(lat: Double) { originLat = lat }
    fun setPreviousLongitude(lon: Double) { originLon = lon }
    @JvmName("setOriginFtValue") fun setOriginFt(ft: String) { originFt = ft }
    fun updateOriginFt(ft: String) { originFt = ft }
    fun updateOriginId(id: String) { originId = id }
    @JvmName("setOriginStopIdValue") fun setOriginStopId(id: String) { originStopId = id }
    @JvmName("setOriginPoiTypeValue") fun setOriginPoiType(type: String) { originPoiType = type }
    @JvmName("setOriginPoiIdValue") fun setOriginPoiId(id: String) { originPoiId = id }
    fun setLastQuery(code: String) { originCode = code }
    fun setCurrentScreenName(detail: String) { originDetail = detail }
    @JvmName("setOriginFareValue") fun setOriginFare(fare: String) { originFare = fare }

    // The destination under the other names the parts use.
    var endLat: Double get() = destLat; set(value) { destLat = value }
    var endLon: Double get() = destLon; set(value) { destLon = value }
    var destLng: Double get() = destLon; set(value) { destLon = value }
    var toLatitude: Double get() = destLat; set(value) { destLat = value }
    var toLongitude: Double get() = destLon; set(value) { destLon = value }
    var destinationLat: Double get() = destLat; set(value) { destLat = value }
    var destinationLng: Double get() = destLon; set(value) { destLon = value }
    var endLatitude: Double get() = destLat; set(value) { destLat = value }
    var endLongitude: Double get() = destLon; set(value) { destLon = value }
    var driveDestLat: Double get() = destLat; set(value) { destLat = value }
    var driveDestLon: Double get() = destLon; set(value) { destLon = value }
    var nonNearbyOnStreetEnable: Double get() = destLat; set(value) { destLat = value }
    var nonNearbyOnStreetSpaceEnable: Double get() = destLon; set(value) { destLon = value }
    var routeSearchLat: Double get() = originLat; set(value) { originLat = value }
    var routeSearchLon: Double get() = originLon; set(value) { originLon = value }
    var endName: String get() = destName; set(value) { destName = value }
    var destinationName: String get() = destName; set(value) { destName = value }
    var placeName: String get() = destName; set(value) { destName = value }
    var nonNearbyOnStreetCarEnable: String get() = destName; set(value) { destName = value }
    var routeSearchName: String get() = originName; set(value) { originName = value }
    var endAddress: String get() = destCode; set(value) { destCode = value }
    var endDescription: String get() = destDetail; set(value) { destDetail = value }
    var nonNearbyOnStreetVanEnable: String get() = destCode; set(value) { destCode = value }
    var nonNearbyOnStreetBusEnable: String get() = destDetail; set(value) { destDetail = value }
    var destAddress: String get() = destCode; set(value) { destCode = value }
    var toHint: String get() = destCode; set(value) { destCode = value }
    var toSubtext: String get() = destDetail; set(value) { destDetail = value }
    val p2pDestinationName: String get() = destName
    val routeSearchDestination: String get() = destName
    @JvmName("setDestNameValue") fun setDestName(name: String) { destName = name }
    @JvmName("setDestinationNameValue") fun setDestinationName(name: String) { destName = name }
    fun updateDestName(name: String) { destName = name }
    fun updateDestinationName(name: String) { destName = name }
    fun applyDestinationName(name: String) { destName = name }
    fun updateEndName(name: String) { destName = name }
    fun updateDriveDestName(name: String) { destName = name }
    fun setToLabel(name: String) { destName = name }
    fun setRouteName(name: String) { destName = name }
    @JvmName("setDestLatValue") fun setDestLat(lat: Double) { destLat = lat }
    @JvmName("setDestLonValue") fun setDestLon(lon: Double) { destLon = lon }
    @JvmName("applyDestinationLat") fun setDestinationLat(lat: Double) { destLat = lat }
    fun setDestinationLon(lon: Double) { destLon = lon }
    fun setLastSavedLatitude(lat: Double) { destLat = lat }
    fun setLastSavedLongitude(lon: Double) { destLon = lon }
    @JvmName("setDestFtValue") fun setDestFt(ft: String) { destFt = ft }
    fun setDestinationFt(ft: String) { destFt = ft }
    fun updateDestFt(ft: String) { destFt = ft }
    fun updateDestId(id: String) { destId = id }
    @JvmName("setDestStopIdValue") fun setDestStopId(id: String) { destStopId = id }
    @JvmName("setDestPoiTypeValue") fun setDestPoiType(type: String) { destPoiType = type }
    @JvmName("setDestPoiIdValue") fun setDestPoiId(id: String) { destPoiId = id }
    fun setDestinationPoiId(id: String) { destPoiId = id }
    fun setCurrentLang(code: String) { destCode = code }
    fun setScreenTitle(detail: String) { destDetail = detail }
    @JvmName("setDestFareValue") fun setDestFare(fare: String) { destFare = fare }

    // The via and transfer point under the other names the parts use.
    var nearbyOnStreetCarEnable: Double get() = intermediateLat; set(value) { intermediateLat = value }
    var nearbyOnStreetVanEnable: Double get() = intermediateLon; set(value) { intermediateLon = value }
    var transferLat: Double get() = intermediateLat; set(value) { intermediateLat = value }
    var transferLon: Double get() = intermediateLon; set(value) { intermediateLon = value }
    var nonNearbyOnStreetDisableEnable: Double get() = intermediateLat; set(value) { intermediateLat = value }
    var nearbyOnStreetParkingEnable: Double get() = intermediateLon; set(value) { intermediateLon = value }
    var transferName: String get() = interchangeName; set(value) { interchangeName = value }
    var previousPlaceName: String get() = interchangeName; set(value) { interchangeName = value }
    var nearbyOnStreetBusEnable: String get() = interchangeName; set(value) { interchangeName = value }
    var nearbyOnStreetParkingCarEnable: String get() = transferType; set(value) { transferType = value }
    fun setIntermediateName(name: String) { interchangeName = name }

    // The departure time under the other names the parts use.
    var nearbyOnStreetParkingBusEnable: String get() = searchTime; set(value) { searchTime = value }
    var nearbyOnStreetParkingVanEnable: String get() = searchWeekday; set(value) { searchWeekday = value }

    /** The route search modes the config allows ("Y"/"N"). */
    var rideModeEnabled = "Y"
    var driveModeEnabled = "Y"
    var walkModeEnabled = "Y"

    // endregion

    // region location

    /** The latest location from the location services (null before the first fix). */
    var currentLocation: Location? = null
    @JvmName("requireCurrentLocation")
    fun getCurrentLocation(): Location? = currentLocation
    var lastLocation: Location?
        get() = currentLocation ?: Main.currentLocation
        set(value) { currentLocation = value }
    @JvmName("requireLastLocation")
    fun getLastLocation(): Location? = lastLocation
    val currentLat: Double get() = currentLocation?.latitude ?: mapCenterLat
    val currentLng: Double get() = currentLocation?.longitude ?: mapCenterLon
    val currentLatitude: Double get() = currentLocation?.latitude ?: 0.0
    val currentLongitude: Double get() = currentLocation?.longitude ?: 0.0

    /** The name of the place the user is at, or of the point last looked up. */
    var currentLocationName = ""
    @JvmName("requireCurrentLocationName") fun getCurrentLocationName(): String = currentLocationName
    @JvmName("setCurrentLocationNameValue") fun setCurrentLocationName(name: String) { currentLocationName = name }
    fun setSearchLocation(name: String) { currentLocationName = name }
    fun setPoiLocationName(name: String) { currentLocationName = name }
    fun setLocationName(name: String) { currentLocationName = name }
    fun showPoiResult(name: String) { currentLocationName = name }

    /** The point a place lookup found. */
    var locationLat = 0.0
    var locationLon = 0.0
    var locationType = ""
    var locationExtra = ""
    fun updateLocationType(type: String) { locationType = type }
    var selectedLatitude: Double get() = locationLat; set(value) { locationLat = value }
    var selectedLongitude: Double get() = locationLon; set(value) { locationLon = value }

    /** The bound location services (GMS and HMS). */
    var locationService: Service? = null
    var hmsLocationService: Service? = null
    var isServiceBound = false
    var isHmsServiceBound = false
    @JvmName("setLocationServiceValue") fun setLocationService(service: Service?) { locationService = service }
    @JvmName("setHmsLocationServiceValue") fun setHmsLocationService(service: Service?) { hmsLocationService = service }
    val locationNotificationIntent: Intent by lazy { Intent().setClassName(this, "com.galbefen.service.LocationNotificationService") }

    fun isLocationPermissionGranted(): Boolean =
        ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED

    fun hasLocationPermission() = isLocationPermissionGranted()

    fun isLocationServiceOn(): Boolean {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun isLocationEnabled() = isLocationPermissionGranted() && isLocationServiceOn()

    /** Tells callback whether the location permission is held (true) and asks for it if not. */
    fun withLocationPermission(callback: (Any?) -> Unit) {
        val granted = isLocationPermissionGranted()
        if (!granted) {
            requestPermissions(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION), 1)
        }
        callback(granted)
    }

    /** The way finder scans for bluetooth beacons. */
    fun requestBluetoothPermission() {
        val permissions = if (android.os.Build.VERSION.SDK_INT >= 31) {
            arrayOf(android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            arrayOf(android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN)
        }
        requestPermissions(permissions, 2)
    }

    fun openLocationSettings() {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /** The map follows the location only until the user moves it. */
    fun shouldUpdateMapCenter(): Boolean = true

    fun getLocationHelper(): MainActivity = this

    /** Moves the home map to the current location, once the home page is made. */
    fun refresh() {
        homeViewRef?.updateHomeLocation()
    }

    // endregion

    // region dialogs and read-out

    lateinit var loadingDialog: LoadingDialog

    // The loading dialog under the other names the parts use.
    val loadingView: LoadingDialog get() = loadingDialog
    val loadingDialogHolder: LoadingDialog get() = loadingDialog
    val loadingContainer: LoadingDialog get() = loadingDialog
    val loadingHolder: LoadingDialog get() = loadingDialog
    val loadingIndicator: LoadingDialog get() = loadingDialog
    val progressView: LoadingDialog get() = loadingDialog
    val progress: LoadingDialog get() = loadingDialog
    val progressBar: LoadingDialog get() = loadingDialog
    val progressOverlay: LoadingDialog get() = loadingDialog
    val secondaryLoadingDialog: LoadingDialog get() = loadingDialog
    val statusDialog: LoadingDialog get() = loadingDialog
    val mtrETALoadingDialog: app.mtrview.MtrLoadingDialog by lazy { app.mtrview.MtrLoadingDialog(this) }
    val flagP2: LoadingDialog get() = loadingDialog
    val p2: LoadingDialog get() = loadingDialog
    fun getProgressDialog(): LoadingDialog = loadingDialog
    fun launchIntent3(): LoadingDialog = loadingDialog

    /** The "no connection" dialog. */
    val networkErrorDialog: Dialog by lazy {
        GeneralDialog(this).buildDialog(-1, getString(R.string.general_connection_error), -1, getString(R.string.general_confirm))
    }
    fun networkDialog(): Dialog = networkErrorDialog
    fun getNetworkDialog(): Dialog = networkErrorDialog
    fun noNetworkDialog(): Dialog = networkErrorDialog

    /** The "bookmark added" and "bookmark deleted" notices. */
    var ptGmbEnable: Dialog? = null
    var ptMtrEnable: Dialog? = null
    fun getBookmarkNotice(): Dialog = ptGmbEnable ?: GeneralDialog(this).buildDialog(-1, getString(R.string.general_bookmark_added), -1, getString(R.string.general_confirm)).also { ptGmbEnable = it }
    fun bookmarkAddedNotice(): Dialog = getBookmarkNotice()
    fun bookmarkAddedToast(): Dialog = getBookmarkNotice()
    val bookmarkRemovedDialog: Dialog
        get() = ptMtrEnable ?: GeneralDialog(this).buildDialog(-1, getString(R.string.general_bookmark_deleted), -1, getString(R.string.general_confirm)).also { ptMtrEnable = it }

    /** A dialog a part keeps open, to show or close it from elsewhere. */
    var currentDialog: Dialog? = null
    val dialog: Dialog get() = currentDialog!!

    /** The stop list dialog of the nearby page, and the stop detail it shows. */
    var nearbyStopDialog: NearbyStopDialog? = null
    var stopDetailDialog: Dialog? = null
    fun requireStopDetailDialog(): Dialog = stopDetailDialog!!

    /** The read-out player, and whether it is playing. */
    var ptTaxiLantauEnable: MediaPlayer? = null
    var ptTaxiFleetEnable = false
    var ttsRetryCount = 0
    var ttsStatus = 0

    /** Reads text aloud (the server's speech for it) on a worker thread. */
    fun playTts(context: Context, ttsText: String, autoRevert: Boolean, extraInfo: String, onCompletion: (() -> Unit)?) {
        Thread(PlayTtsTask(this, ttsText, extraInfo, context, autoRevert, onCompletion)).start()
    }

    fun speak(context: Context, text: String, autoRevert: Boolean, extraInfo: String, onCompletion: (() -> Unit)?) =
        playTts(context, text, autoRevert, extraInfo, onCompletion)

    fun speakText(context: Context, text: String, autoRevert: Boolean, extraInfo: String, onCompletion: (() -> Unit)?) =
        playTts(context, text, autoRevert, extraInfo, onCompletion)

    fun showInfoDialog(context: Context, text: String, autoRevert: Boolean, extraInfo: String, onCompletion: (() -> Unit)?) =
        playTts(context, text, autoRevert, extraInfo, onCompletion)

    fun showMessage(context: Context, text: String, autoRevert: Boolean, extraInfo: String, onCompletion: (() -> Unit)?) =
        playTts(context, text, autoRevert, extraInfo, onCompletion)

    fun stopSpeaking() {
        ptTaxiLantauEnable?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
            }
            it.release()
        }
        ptTaxiLantauEnable = null
        ptTaxiFleetEnable = false
        if (::mainBindingValue.isInitialized) mainBindingValue.ttsOverlay.visibility = View.GONE
    }

    fun hideKeyboard() {
        val focus = currentFocus ?: return
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(focus.windowToken, 0)
    }

    fun hideSoftKeyboard() = hideKeyboard()

    // endregion

    // region ETA availability

    /** Whether the ETA list the server gave for type (GMB, FERRY, PI, RS, MTR_STOP) has id. */
    fun isRouteSupported(type: String, id: String?): Boolean {
        val list = Main.etaTransportMap[type] ?: return false
        for (i in 0 until list.length()) {
            if (list.optString(i) == id) return true
        }
        return false
    }

    fun checkRouteSupport(type: String, id: String?) = isRouteSupported(type, id)
    fun isEtaRoute(type: String, id: String?) = isRouteSupported(type, id)
    fun isEtaAvailable(type: String, id: String?) = isRouteSupported(type, id)
    fun isEtaSupported(type: String, id: String?) = isRouteSupported(type, id)
    fun hasEtaRoute(type: String, id: String?) = isRouteSupported(type, id)
    fun supportsEta(type: String, id: String?) = isRouteSupported(type, id)
    fun hasEta(type: String, id: String?) = isRouteSupported(type, id)
    fun hasStopRecord(type: String, id: String?) = isRouteSupported(type, id)
    fun isFavourite(type: String, id: String?) = isRouteSupported(type, id)

    /** The text shown when an ETA request timed out or failed, whatever the kind of failure. */
    fun etaTimeoutText(type: Int): String = getString(R.string.remark_display_no_connection)

    fun getEtaTimeoutText(type: Int) = etaTimeoutText(type)
    fun timeoutMessage(type: Int) = etaTimeoutText(type)
    fun getEtaStatusText(type: Int) = etaTimeoutText(type)
    fun getErrorMessage(type: Int) = etaTimeoutText(type)

    // endregion

    // region home shortcuts and promotions

    /** The server's home shortcuts (getDynamicAppShortcut), the built-in ones, and the custom
     * icons (getCustomAppFuncIcon, with "imgBaseUrl"). */
    var dynamicShortcuts = JSONArray()
    var dynamicShortcut: JSONArray get() = dynamicShortcuts; set(value) { dynamicShortcuts = value }
    val dynamicShortcutArray: JSONArray get() = dynamicShortcuts
    var staticShortcuts = JSONArray()
    var customShortcuts: JSONArray get() = staticShortcuts; set(value) { staticShortcuts = value }
    var customShortcutConfig = JSONObject()
    val shortCutData: JSONObject get() = customShortcutConfig
    val removedShortcutIds = ArrayList<String>()

    /** The customShortcutConfig entries, as a map the icon callback fills. */
    val customShortcutMap = object : AbstractMutableMap<String, Any>() {
        override val entries: MutableSet<MutableMap.MutableEntry<String, Any>>
            get() = HashMap<String, Any>().also { m -> customShortcutConfig.keys().forEach { k -> m[k] = customShortcutConfig.get(k) } }.entries
        override fun put(key: String, value: Any): Any? {
            val old = customShortcutConfig.opt(key)
            customShortcutConfig.put(key, value)
            return old
        }
    }

    /** The promotions (getPromotion), first one shown as a pop-up. */
    val promotionList = ArrayList<PromotionData>()
    fun getPromotionData(): ArrayList<PromotionData> = promotionList

    /** For each bookmarked stop key, the stop sequences it has on a circular route. */
    val stopBookmarkOccurence = HashMap<String, HashMap<Int, Int>>()
    val stopBookmarkOccurrences: HashMap<String, HashMap<Int, Int>> get() = stopBookmarkOccurence

    /** Way finder start points from the server, by deep link id and by category action. */
    val wayfinderMap = HashMap<String, Pair<Double, Double>>()
    val wayfinderPoints = HashMap<String, Pair<Double, Double>>()

    /** The special service type names and the route line description, in the app's language. */
    var ptSpecialType1 = ""
    var ptSpecialType2 = ""
    var ptSpecialType3 = ""
    var galaxyRTLineDesc = ""
    @JvmName("setSpecialType1Value") fun setSpecialType1(text: String) { ptSpecialType1 = text }
    @JvmName("setSpecialType2Value") fun setSpecialType2(text: String) { ptSpecialType2 = text }
    @JvmName("setSpecialType3Value") fun setSpecialType3(text: String) { ptSpecialType3 = text }
    fun setRouteLineDesc(text: String) { galaxyRTLineDesc = text }
    val specialTypeName1: String get() = ptSpecialType1
    val specialTypeName2: String get() = ptSpecialType2
    val specialTypeName3: String get() = ptSpecialType3
    val specialTypeOneRemark: String get() = ptSpecialType1
    val specialTypeTwoRemark: String get() = ptSpecialType2
    val specialTypeThreeRemark: String get() = ptSpecialType3

    // endregion

    // region offline transport database

    /** Download attempts of the transport database after a bad file. */
    var offlineDbRetryCount = 0
    val routeRetryCount: Int get() = offlineDbRetryCount
    fun getUpdateRouteRetry(): Int = offlineDbRetryCount

    fun isValidZip(file: File): Boolean = try {
        ZipFile(file).use { it.size() > 0 }
    } catch (e: Exception) {
        false
    }

    fun isPtDbReady(): Boolean = categoryVisibility
    fun isPtDbDownloaded(): Boolean = categoryVisibility
    fun isPtDbDownloading(): Boolean = Main.isOfflineDbProcessing

    /** Tries the transport database download again, a few times, a while apart. */
    fun retryOfflineDbUpdate() {
        if (offlineDbRetryCount > MAX_DB_RETRY) {
            UiHelper.logDebug("[ptOfflineDbPreProcess] no more retries")
            return
        }
        runDelayed(DB_RETRY_DELAY, Runnable {
            lifecycleScope.launch { app.util2.OfflineDbUpdater(this@MainActivity, true, false).invoke(this) }
        })
    }

    // endregion

    // region handlers, scopes and tasks

    val uiHandler = Handler(Looper.getMainLooper())
    val handler: Handler get() = uiHandler
    fun handler(): Handler? = uiHandler
    val mainHandler: Handler get() = uiHandler
    val refreshHandler: Handler get() = uiHandler
    val autoUpdateHandler: Handler get() = uiHandler
    val announcementHandler: Handler? get() = uiHandler
    fun getWorkHandler(): Handler = uiHandler

    /** Runnables the pages queue on uiHandler, to remove together. */
    val pendingTasks = ArrayList<Runnable>()
    val refreshTasks = ArrayList<Runnable>()
    val autoUpdateRunnables = ArrayList<Runnable>()
    val animationRunnables = ArrayList<Runnable>()
    var autoUpdateEnabled = true
    var isPending = false

    fun clearPendingTasks() {
        for (r in pendingTasks) uiHandler.removeCallbacks(r)
        pendingTasks.clear()
    }

    fun cancelAutoRefresh() {
        for (r in refreshTasks) uiHandler.removeCallbacks(r)
        refreshTasks.clear()
    }

    fun cancelScheduledUpdates() {
        for (r in autoUpdateRunnables) uiHandler.removeCallbacks(r)
        autoUpdateRunnables.clear()
    }

    /** Stops a page's ETA requests (by key). */
    fun cancelEtaRequests(requests: Map<*, *>) {
        for (r in requests.values) {
            when (r) {
                is EtaRequest -> r.cancel()
                is Job -> r.cancel()
                is Runnable -> uiHandler.removeCallbacks(r)
            }
        }
    }

    fun clearAnimations() {
        for (r in animationRunnables) uiHandler.removeCallbacks(r)
        animationRunnables.clear()
    }

    fun runDelayed(delay: Long, runnable: Runnable) {
        uiHandler.postDelayed(runnable, delay)
    }

    fun runDelayed(delay: Long, action: () -> Any?) {
        uiHandler.postDelayed({ action() }, delay)
    }

    fun postDelayed(delay: Long, runnable: Runnable) = runDelayed(delay, runnable)
    fun postActionTask(delay: Long, runnable: Runnable) = runDelayed(delay, runnable)

    val activityScope: LifecycleCoroutineScope get() = lifecycleScope
    val mainScope: LifecycleCoroutineScope get() = lifecycleScope
    fun getScope(): LifecycleCoroutineScope = lifecycleScope
    fun getLoadScope(): LifecycleCoroutineScope = lifecycleScope
    fun getRetryScope(): LifecycleCoroutineScope = lifecycleScope
    fun getTrackingScope(): LifecycleCoroutineScope = lifecycleScope
    val timeoutMs: LifecycleCoroutineScope get() = lifecycleScope

    val context: Context get() = this
    @JvmName("requireContext") fun getContext(): Context = this
    val appContext: Context get() = applicationContext
    @JvmName("requireAppContext") fun getAppContext(): Context = applicationContext
    val activityContext: Context get() = this
    val hostContext: Context get() = this

    val crashlytics: FirebaseCrashlytics get() = FirebaseCrashlytics.getInstance()
    @JvmName("requireCrashlytics") fun getCrashlytics(): FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    fun logEvent(name: String) = UiHelper.logDebug("event $name")

    /** Fold postures (FoldStateCollector). */
    fun isFoldFeature(feature: FoldingFeature?): Boolean = feature != null
    fun isTabletopMode(feature: FoldingFeature?): Boolean =
        feature != null && feature.state == FoldingFeature.State.HALF_OPENED && feature.orientation == FoldingFeature.Orientation.HORIZONTAL
    fun isBookMode(feature: FoldingFeature?): Boolean =
        feature != null && feature.state == FoldingFeature.State.HALF_OPENED && feature.orientation == FoldingFeature.Orientation.VERTICAL

    var nightModeChangePending = false

    // endregion

    companion object {
        // region MainActivityTask 4 to 7 put a held page back on show (settings(), routeStore(), searchStore() among the page holders below)
        /** Shows the page view a page holder gave (PageHolder.value()/current()), as showView does. */
        @JvmStatic fun selectItem(activity: MainActivity, view: View) = activity.showView(view)
        // endregion

        // A page's layout switch (the route detail's stop click): the action runs once the views are laid out again.
        @JvmStatic fun switchLayout(activity: MainActivity, onSwitched: () -> Unit) {
            activity.uiHandler.post { onSwitched() }
        }
        // The route search page opened in a travel mode (the cycling page's new route plan).
        @JvmStatic fun showTransportMode(activity: MainActivity, mode: String) {
            showExpandView(activity, activity.routeSearchView.createExpandView())
            activity.routeSearchView.search(mode)
        }

        private const val MAX_DB_RETRY = 3
        private const val DB_RETRY_DELAY = 5000L

        // region map centre

        /** The centre the maps open on and its zoom: the last map position, kept across pages. */
        var mapCenterLat = 22.297897
        var mapCenterLon = 114.172774
        var mapZoom = 16

        const val defaultLatitude = 22.297897
        const val defaultLongitude = 114.172774
        const val defaultZoom = 16

        // The map centre under the other names the parts use.
        var mapCacheB: Double get() = mapCenterLat; set(value) { mapCenterLat = value }
        var mapCacheC: Double get() = mapCenterLon; set(value) { mapCenterLon = value }
        var mapCacheD: Int get() = mapZoom; set(value) { mapZoom = value }
        var cachedLat: Double get() = mapCenterLat; set(value) { mapCenterLat = value }
        var cachedLng: Double get() = mapCenterLon; set(value) { mapCenterLon = value }
        var cachedZoom: Int get() = mapZoom; set(value) { mapZoom = value }
        var mapLat: Double get() = mapCenterLat; set(value) { mapCenterLat = value }
        var mapLng: Double get() = mapCenterLon; set(value) { mapCenterLon = value }
        var mapLon: Double get() = mapCenterLon; set(value) { mapCenterLon = value }
        var mapZoomLevel: Int get() = mapZoom; set(value) { mapZoom = value }
        var currentLatitude: Double get() = mapCenterLat; set(value) { mapCenterLat = value }
        var currentLongitude: Double get() = mapCenterLon; set(value) { mapCenterLon = value }
        var currentZoom: Int get() = mapZoom; set(value) { mapZoom = value }
        var latitude: Double get() = mapCenterLat; set(value) { mapCenterLat = value }
        var longitude: Double get() = mapCenterLon; set(value) { mapCenterLon = value }
        var F3: Double get() = mapCenterLat; set(value) { mapCenterLat = value }
        var G3: Double get() = mapCenterLon; set(value) { mapCenterLon = value }
        var H3: Int get() = mapZoom; set(value) { mapZoom = value }
        var centerLat: Double get() = mapCenterLat; set(value) { mapCenterLat = value }
        var centerLon: Double get() = mapCenterLon; set(value) { mapCenterLon = value }
        var centerZoom: Int get() = mapZoom; set(value) { mapZoom = value }
        var centerLatitude: Double get() = mapCenterLat; set(value) { mapCenterLat = value }
        var centerLongitude: Double get() = mapCenterLon; set(value) { mapCenterLon = value }
        var initialMapLat: Double get() = mapCenterLat; set(value) { mapCenterLat = value }
        var initialMapLon: Double get() = mapCenterLon; set(value) { mapCenterLon = value }
        var initialMapZoom: Int get() = mapZoom; set(value) { mapZoom = value }
        var savedLatitude: Double get() = mapCenterLat; set(value) { mapCenterLat = value }
        var savedLongitude: Double get() = mapCenterLon; set(value) { mapCenterLon = value }
        var savedZoom: Int get() = mapZoom; set(value) { mapZoom = value }
        var mapView: Double get() = mapCenterLat; set(value) { mapCenterLat = value }
        var targetMapMode: Double get() = mapCenterLon; set(value) { mapCenterLon = value }
        var targetLocation: Int get() = mapZoom; set(value) { mapZoom = value }
        var targetLat: Double get() = mapCenterLat; set(value) { mapCenterLat = value }
        var targetLon: Double get() = mapCenterLon; set(value) { mapCenterLon = value }
        var lastLatitude: Double get() = mapCenterLat; set(value) { mapCenterLat = value }
        var lastLongitude: Double get() = mapCenterLon; set(value) { mapCenterLon = value }
        var lastSearchLatitude: Double get() = mapCenterLat; set(value) { mapCenterLat = value }
        var lastSearchLongitude: Double get() = mapCenterLon; set(value) { mapCenterLon = value }
        var detailLatitude: Double get() = mapCenterLat; set(value) { mapCenterLat = value }
        var detailLongitude: Double get() = mapCenterLon; set(value) { mapCenterLon = value }
        var selectedLat: Double get() = mapCenterLat; set(value) { mapCenterLat = value }
        var selectedLon: Double get() = mapCenterLon; set(value) { mapCenterLon = value }
        var poiLat: Double get() = mapCenterLat; set(value) { mapCenterLat = value }
        var poiLon: Double get() = mapCenterLon; set(value) { mapCenterLon = value }
        var zoomLevel: Int get() = mapZoom; set(value) { mapZoom = value }
        var mapPosition: Int get() = mapZoom; set(value) { mapZoom = value }
        var overlayMode: Int get() = mapZoom; set(value) { mapZoom = value }
        var fontSizeLevel: Int get() = mapZoom; set(value) { mapZoom = value }
        @JvmName("applyLatitude") fun setLatitude(lat: Double) { mapCenterLat = lat }
        @JvmName("applyLongitude") fun setLongitude(lon: Double) { mapCenterLon = lon }
        fun setCarParkLatitude(lat: Double) { mapCenterLat = lat }
        fun setCarParkLongitude(lon: Double) { mapCenterLon = lon }

        // endregion

        // region activity state

        /** True from onCreate to onDestroy. */
        var isActivityActive = false

        /** True while the screen is in the foreground. */
        var isActive = false
        @JvmName("isActiveNow") fun isActive(): Boolean = isActive

        /** True once onCreate has run. */
        var isReady = false

        /** Whether the location services may be started in the foreground. */
        val canStartService: Boolean get() = isActive

        /**
         * Whether the screen is in the foreground, as its readers use it (a dialog built, an image
         * loaded, a popup opened, markers refreshed only then); not Main.oblaLioOnOff, the settings switch.
         */
        var oblaLioOnOff: Boolean get() = isActive; set(value) { isActive = value }
        val oblaLioEnabled: Boolean get() = isActive

        /** Whether the offline transport database passed its checks. */
        var categoryVisibility = false
        fun setDbReady(activity: MainActivity, ready: Boolean) {
            categoryVisibility = ready
            activity.offlineDbRetryCount = 0
        }
        fun setUpdating(updating: Boolean) {
            Main.isOfflineDbProcessing = updating
        }
        fun getRetryCount(activity: MainActivity): Int = activity.offlineDbRetryCount
        fun setRetryCount(activity: MainActivity, count: Int) {
            activity.offlineDbRetryCount = count
        }
        fun retryDownload(activity: MainActivity) = activity.retryOfflineDbUpdate()

        /** The last time the log upload and the version check ran, and the version warning. */
        var newsContentZoom = 0L
        var lastVersionCheckTime = 0L
        private var lastVersionControlWarningTime = 0L
        fun getLastVersionControlWarningTime(): Long = lastVersionControlWarningTime
        fun setLastVersionControlWarningTime(time: Long) {
            lastVersionControlWarningTime = time
        }

        /** The page id a part last opened. */
        var currentPageId = 0
        fun setViewState(pageId: Int) {
            currentPageId = pageId
        }

        // endregion

        // region page switching

        fun showView(activity: MainActivity, view: View) = activity.showView(view)
        fun showContentView(activity: MainActivity, view: View) = activity.showView(view)
        fun pushView(activity: MainActivity, view: View) = activity.showView(view)
        fun showExpandView(activity: MainActivity, view: View) = activity.showView(view)
        fun showPanel(activity: MainActivity, view: View) = activity.showView(view)
        fun showPanelView(activity: MainActivity, view: View) = activity.showView(view)
        fun showSubView(activity: MainActivity, view: View) = activity.showView(view)
        fun showContent(activity: MainActivity, view: View) = activity.showView(view)
        fun showOverlay(activity: MainActivity, view: View) = activity.showView(view)
        fun switchToView(activity: MainActivity, view: View) = activity.showView(view)
        fun openView(activity: MainActivity, view: View) = activity.showView(view)

        /** Runs runnable on the main thread after delay ms. */
        fun runDelayed(delay: Long, runnable: Runnable) {
            Handler(Looper.getMainLooper()).postDelayed(runnable, delay)
        }

        fun runDelayed(delay: Long, action: () -> Any?) {
            Handler(Looper.getMainLooper()).postDelayed({ action() }, delay)
        }

        fun activityScope(activity: MainActivity): LifecycleCoroutineScope = activity.lifecycleScope
        fun refreshUi(activity: MainActivity) = activity.refreshUi()
        fun uiScope(activity: MainActivity): LifecycleCoroutineScope = activity.lifecycleScope

        // endregion

        // region ETA exceptions

        /**
         * Whether the server listed the route as having no ETA: key "routeId" looks value up in its
         * EXCEPTION_ROUTE_ID list, "routeName" ("<company>_<route>") in EXCEPTION_ROUTE_NAME.
         */
        fun isEtaExcluded(key: String, value: String?): Boolean {
            val list = Main.etaTransportMap[if (key == "routeId") "EXCEPTION_ROUTE_ID" else "EXCEPTION_ROUTE_NAME"] ?: return false
            for (i in 0 until list.length()) {
                if (list.optString(i) == value) return true
            }
            return false
        }

        fun isRouteBlocked(key: String, value: String?) = isEtaExcluded(key, value)
        fun checkEtaException(key: String, value: String?) = isEtaExcluded(key, value)
        fun isBlockedParam(key: String, value: String?) = isEtaExcluded(key, value)
        fun isEtaSuspended(key: String, value: String?) = isEtaExcluded(key, value)
        fun matchesRouteFilter(key: String, value: String?) = isEtaExcluded(key, value)
        fun matchesRoute(key: String, value: String?) = isEtaExcluded(key, value)
        fun isEtaBlocked(key: String, value: String?) = isEtaExcluded(key, value)

        /** Companies with no ETA at all: the water taxi. */
        fun isEtaUnavailable(companyCode: String?): Boolean = companyCode == "WTX"
        fun isEtaDisabled(companyCode: String?) = isEtaUnavailable(companyCode)
        fun hidesEta(companyCode: String?) = isEtaUnavailable(companyCode)
        fun isNonEtaType(companyCode: String?) = isEtaUnavailable(companyCode)
        fun isCompanyEtaSuspended(companyCode: String?) = isEtaUnavailable(companyCode)

        /** Keeps the ETA requests the bookmark lists made (by key), to re-send them. */
        val etaRequests = HashMap<Any?, Any?>()
        fun saveEtaRequests(requests: Map<*, *>) {
            etaRequests.clear()
            etaRequests.putAll(requests)
        }

        // endregion

        /**
         * The route search's options follow the activity's ends once a picked station or stop has
         * set an end's id: an end with an id makes the search an interchange (OD PTI) one.
         */
        @JvmStatic
        fun applyRouteOptions(activity: MainActivity, options: RouteSearchView.RouteOptions) {
            options.isOdPti = activity.originId != "" || activity.destId != ""
        }
    }

    // region routes
    /** The MTR arrival page's train car loading, handed over before each refresh. */
    val carLoading = HashMap<Int, String>()
    fun updateCarLoading(loading: Map<Int, String>) {
        carLoading.clear()
        carLoading.putAll(loading)
    }

    /** The LRT arrival page's cached answers, handed over before each refresh. */
    val etaPageCache = HashMap<String, Any>()
    fun updateCache(cache: Map<String, Any>) {
        etaPageCache.clear()
        etaPageCache.putAll(cache)
    }

    /** The route search page's form: its search points and travel mode. */
    fun searchState(): RouteSearchForm = routeSearchView.searchFormController
    // endregion

    // region home
    /** Switches that hold back the home bookmark strips' requests (route stop ETAs, car park vacancies). */
    class HomeStripSwitches {
        var isRouteStopChecked = false
        var isCarparkChecked = false
    }
    class HomeTabs {
        val routeSearch = HomeStripSwitches()
    }
    val mainTabs = HomeTabs()

    /** The page the home map's settings button opens, made on its first click. */
    lateinit var activityHolder: app.screens.ActivityHolder
    fun isActivityHolderInitialized() = ::activityHolder.isInitialized

    /** The home map's layer chooser. */
    val mapLayerButtonDialog: app.maplayer.MapLayerButtonDialog by lazy { app.maplayer.MapLayerButtonDialog(this) }

    /** Told when the home news list (promotions) has loaded: the list takes its rows' height. */
    inner class PromotionLoadListener {
        fun onLoaded() {
            homeViewOrNull?.homeSearch?.updateBannerHeight(false)
        }
    }
    val promotionLoadListener = PromotionLoadListener()

    inner class PageStatus {
        val isHomeShown: Boolean get() = currentViewName == "homeView"
    }
    fun getPageStatus() = PageStatus()

    /** Opens a page by name: "homeView" the home page, any other a bottom menu page. */
    inner class Navigator {
        fun navigateTo(page: String, fromView: String) {
            if (page == "homeView") showHome() else showPage(page, fromView)
        }
        fun show(view: View) = showView(view)
    }
    fun getNavigator() = Navigator()

    /** The home shortcut pages, where shortcuts are taken off in edit mode. */
    fun shortcutEditor(): app.home.HomeSearchView = homeView.homeSearch

    /** Closes what covers the page (keyboards) before a shortcut opens its page. */
    fun dismissOverlays() {
        hideSmartKeyboard()
        hideKeyboard()
    }
    // region route search form and route pages
    /** The route history lists sit on the transport info page. */
    fun getRouteHistoryView(): TransportInfoView = transportInfoView

    // The route search form's via point and ends under the names its parts use.
    var viaLat: Double get() = intermediateLat; set(value) { intermediateLat = value }
    var viaLon: Double get() = intermediateLon; set(value) { intermediateLon = value }
    var viaName: String get() = interchangeName; set(value) { interchangeName = value }
    var originRef: String get() = originId; set(value) { originId = value }
    var destRef: String get() = destId; set(value) { destId = value }
    var startDetail: String get() = originDetail; set(value) { originDetail = value }
    var endDetail: String get() = destDetail; set(value) { destDetail = value }
    /** Which point a picked place becomes: "S" the origin, "E" the destination, "V" the via point. */
    var routeSearchTarget: String get() = searchPointType; set(value) { searchPointType = value }
    /** The pages the route search page was opened over, cleared when its form is reset. */
    var previousRSView = ""
    var previousEView = ""
    val routeLoadingDialog: LoadingDialog get() = loadingDialog
    fun moveHomeTab() = showHome()
    fun hasCyclingView() = isCyclingViewInitialized()
    fun isOblaLioViewCreated() = isOblaLioViewInitialized()
    /** The pages' refresh and auto-update runnables under the names the route pages use. */
    fun clearRefreshTasks() = cancelAutoRefresh()
    fun clearAutoUpdateTasks() = cancelScheduledUpdates()
    val autoUpdateTasks: ArrayList<Runnable> get() = autoUpdateRunnables
    // endregion
    /** The bottom sheet of a place's actions (route search, set origin, bookmark, street view, ...). */
    val bottomActionDialog: app.ui3.BottomActionDialog2 get() = locationActionSheet()
    /** The message dialog that toll and place look-ups close when their request has gone out. */
    val dialogController: app.ui3.DialogController by lazy { app.ui3.DialogController(this, 1) }
    /** The bookmark lists the add-bookmark dialog refreshes: they stand on the home page. */
    fun bookmarkPanel(): HomeView = homeView
    /** The keyword search's detail dialog (bus stops, stations, earlier keywords), built once. */
    val quickSearchDialogs: app.quicksearch.QuickSearchDialogs by lazy { app.quicksearch.QuickSearchDialogs(this, 1) }

    // region pages, panels and dialogs under the names their callers use
    // The nearby stop popup under the names the route list uses.
    val popupDialog: Dialog get() = currentDialog!!
    fun isPopupDialogInitialized() = currentDialog != null
    // The all-functions page a web page returns to: the view shown before it.
    val otherFunctionView: MainActivity get() = this
    fun restorePreviousMainView() = goBack()
    // The keyword search panel closes back to the page it was opened from (when it is the page on show); the quick search
    // sheet closes with it.
    fun closeSearchPanel() {
        hideKeyboard()
        quickSearchDialogRef?.dismissDialog()
        if (currentView === searchPanelRef?.mainLayout?.searchPanelView) goBack()
    }
    /** The route search's state as the expand arrows and map buttons read it. */
    inner class RouteSearchState {
        /** The route search page is the one on show. */
        val isActive: Boolean get() = isInRouteSearch()
        val routeSearch: RouteSearchState get() = this
        /** RIDE, DRIVE, WALKING or CYCLING. */
        val travelMode: String get() = routeSearchView.currentMenu
    }
    fun stateHolder() = RouteSearchState()
    fun getRouteSettings() = RouteSearchState()
    /** Told when the downloaded transport database was not a readable zip: the user sees the download failed. */
    inner class DownloadFailureHandler {
        fun onFailure() {
            runOnUiThread { android.widget.Toast.makeText(this@MainActivity, R.string.setting_other_pt_db_download_failed, android.widget.Toast.LENGTH_LONG).show() }
        }
    }
    val downloadFailureHandler = DownloadFailureHandler()
    /** The page on show, which a read-out hides from accessibility while it plays. */
    fun getPageBinding(): View = currentView ?: mainBindingValue.container
    /** The beacon scanner, made on first use. */
    fun scanner(): BeaconScanner = beaconScanner ?: BeaconScanner(this).also { beaconScanner = it }
    /** The settings page's holder: its layout shows the data version. */
    fun detailHolder(): app.screens.ActivityHolder = activityHolder
    /** The bottom menu as the page tasks switch it: its keys in menu order, the tab marked, and the page switch. */
    inner class MenuNavigator {
        val items = arrayOf("HOME", "TRAFFIC_NEWS", "OTHER_FUNC", "TRANSPORT", "REALTIME")
        fun select(key: String) {
            homeViewRef?.bottomNav?.updateSelection(key)
        }
        fun controller() = this
        fun post(index: Int, fromView: String?) = showPage(items[index], fromView ?: currentViewName)
    }
    fun navigator() = MenuNavigator()
    /** The page on show and the route search page's panel, as the search field compares them, and that page's map. */
    fun currentPanel(): View? = currentView
    inner class Panels {
        fun routeSearchPanel(): View? = routeSearchViewRef?.mainLayout?.expandViewLinearView
    }
    fun panels() = Panels()
    fun mapController(): MapOverlayController = mapView()
    /** The route search page and its expand panel, as the smart keyboard reads them. */
    @JvmName("requireRouteSearchPage") fun getRouteSearchPage(): RouteSearchView = routeSearchView
    fun getPanelController(): RouteSearchView = routeSearchView
    /** The step list of the route search page's walking, drive or cycling result. */
    fun routeListPanel(): app.routesearch.RouteSearchPanel = routeSearchView.resultListController
    /** The keyword search panel opened with its field focused: the smart keyboard goes and the soft keyboard comes up for the field. */
    fun onSearchPanelOpened() {
        hideSmartKeyboard()
        val focus = currentFocus ?: return
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT)
    }
    /** The places list and the sub-category page of the point-of-interest category last opened. */
    lateinit var poiPlaceListView: cyclectrl.CyclingController
    lateinit var wayFinderPOISubCategoryView: app.poi.HelpPageController
    /** A keyword search result was taken: search mode ends and the soft keyboard closes. */
    fun refreshSearchUi() {
        isSearchMode = false
        hideKeyboard()
    }
    // endregion
    /** The webcast page's "about" dialog, made on first use. */
    val webcastDialog: app.webcast.WebcastAboutDialog by lazy { app.webcast.WebcastAboutDialog(this) }

    /**
     * Asks the server at url for the app's server addresses (getAppBaseUrl). CallbackLambda's
     * branch 7 stores them and tells callback whether the request failed.
     */
    fun requestBaseUrl(activity: MainActivity, url: String, callback: (Boolean) -> Any?) {
        val params = JSONObject()
        params.put("lang", Main.languageCode)
        app.net.ApiCaller.sendRequest(activity, url, "getAppBaseUrl", params, app.transport.CallbackLambda(activity, url, callback, 7))
    }
    /** The transport page's nearby tab is chosen: the nearby list shows its status again. */
    fun onNearbyTabSelected() {
        if (isRealtimeControllerInitialized()) realtimeController.showNearbyStatus()
    }
    /** Whether the home page has been made and its clicks set up. */
    fun isHomeLoaded() = homeReady
    /** The place action sheet under the names the map layer and result pages use. */
    fun getMenuHandler(): BottomActionDialog2 = locationActionSheet()
    fun actionMenu(): BottomActionDialog2 = locationActionSheet()
    /** A map move on a nearby page: the page's scheduled auto updates are dropped before it queues a new one. */
    fun resetNearbyState() = cancelScheduledUpdates()
    /** Map taps open details only while the screen is in the foreground. */
    fun isInteractionAllowed() = isActive
    /** The route search points under the names the cycling page's search card and clear button use. */
    var selectedOriginName: String get() = originName; set(value) { originName = value }
    var selectedDestName: String get() = destName; set(value) { destName = value }
    var backFromRouteDetails: String get() = originName; set(value) { originName = value }
    // region pages and dialogs made on first use
    private var quickSearchDialogRef: NewQuickSearchDialog? = null
    /** The quick search dialog, made on first use. */
    fun getQuickSearchDialog(): NewQuickSearchDialog =
        quickSearchDialogRef ?: NewQuickSearchDialog(this).also { quickSearchDialogRef = it }

    private var routeSearchP2PDetailViewRef: RouteSearchP2PDetailPresenter? = null
    /** The detail page of one public transport route search result. */
    fun getRouteSearchP2PDetailView(): RouteSearchP2PDetailPresenter =
        routeSearchP2PDetailViewRef ?: RouteSearchP2PDetailPresenter(this).also { routeSearchP2PDetailViewRef = it }

    /** The map of the route search page. */
    fun mapView(): MapOverlayController = routeSearchView.mapController

    /** The route search's state: the page it was opened from. */
    inner class RoutePlanningStatus {
        val contentViewName: String get() = previousRSView
    }
    fun routePlanningStatus() = RoutePlanningStatus()

    /** The traffic news snackbar's action: back to the page before. */
    fun onOblaLioSnackbarAction() = goBack()

    private var trafficSignViewRef: TrafficSignView? = null
    private var carParkSearchMapRef: TrafficSignView? = null
    /**
     * The map a search's pick is centred and marked on: the car park page's map while the search
     * opened from it is on screen, else the map page of traffic signs and on-street parking.
     */
    fun getMapController(): TrafficSignView =
        if (currentView === searchPanelRef?.mainLayout?.searchPanelView && searchPanelRef?.sourceView == "carparkSearchView")
            carParkSearchMapRef ?: TrafficSignView(this).also { it.map = nearbyCarParkView.map; carParkSearchMapRef = it }
        else trafficSignViewRef ?: TrafficSignView(this).also { trafficSignViewRef = it }

    private var actionSheetRef: BottomActionDialog2? = null
    /** The bottom sheet of a place's actions (bookmark, street view, ...). */
    fun locationActionSheet(): BottomActionDialog2 =
        actionSheetRef ?: BottomActionDialog2(this).also { actionSheetRef = it }
    fun popupMenu(): BottomActionDialog2 = locationActionSheet()

    /** The waiting-time dialogs of the web app pages: the legend (new) and the opening hours (new2). */
    val xbiWaitingTimeDialogNew: WaitingTimeDialog by lazy { WaitingTimeDialog(this) }
    val xbiWaitingTimeDialogNew2: BookmarkDialog by lazy { BookmarkDialog(this, 1) }
    /** The POI location page last opened from a POI list. */
    lateinit var poiLocationView: holder.PoiLocationView
    /** The POI map page while it has been made (EtaRequestCoroutine sends its rows' ETAs through its requests). */
    val poiMapView: holder.PoiLocationView? get() = if (::poiLocationView.isInitialized) poiLocationView else null

    /** The home page's map (homeView.map) and its location layer, as the POI lists pin a place on them. */
    inner class HomeMap {
        val locationLayer: app.map.marker.Overlay get() = homeView.locationMarker
        fun mapController(): HomeMap = this
        fun rootView(): LinearLayout = homeView.getExpandLayout()
        /** Puts the one location pin at a place on the home map and centres the map on it. */
        fun setPin(lat: Double, lon: Double) {
            val layer = homeView.locationMarker
            layer.clearMarkers()
            layer.addMarker(app.map.marker.Marker("Location", lat, lon, geo.LatLng(0.0, 0.0), null))
            val map = homeView.map
            if (!map.mapView.markers.contains(layer)) map.addOverlay(layer)
            map.moveTo(lat, lon)
        }
    }
    fun mainMap(): HomeMap = HomeMap()
    fun markerLayers(): HomeMap = HomeMap()

    /** The route search page's map layers by key (overlays.getOverlay), as the cycling map resizes them. */
    val overlayManager: RouteSearchView get() = routeSearchView

    /** A new route detail result: the refresh tasks of the one shown before are dropped. */
    fun resetSearchState() = cancelAutoRefresh()

    /** Where the cross-boundary control point the xbi pages show lies (its id is xbiWebView.cpId). */
    var xbiControlPointLat = 0.0
    var xbiControlPointLon = 0.0

    /** The settings page (its content, contentView) and the bookmark page, made on first use. */
    fun isSettingsPageCreated() = hasContentView()
    fun getSettingsPage(): SettingContentView = getContentView()
    private var bookmarkPageRef: app.bookmark3.BookmarkView? = null
    fun isBookmarkPageCreated() = bookmarkPageRef != null
    fun getBookmarkPage(): app.bookmark3.BookmarkView =
        bookmarkPageRef ?: app.bookmark3.BookmarkView(this).also { bookmarkPageRef = it }
    // endregion
    /** The way finder's start point on its map, and the action of the category it shows. */
    var wayFinderLat = 0.0
    var wayFinderLon = 0.0
    var wayFinderAction = ""
    /** The app theme is set again, so the system's dark mode is taken in (from: where it was asked). */
    fun updateTheme(from: String) {
        UiHelper.logDebug("[theme] update from $from")
        setTheme(R.style.AppTheme)
    }
    /** Tells accessibility services that the screen's content changed (a description was set). */
    fun refreshAccessibility() = window.decorView.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
    // region pages held lazily, like homeView (BackgroundTask 18 compares the shown view with each)
    private var routeSearchPanelRef: app.routesearch.RouteSearchPanel? = null
    /** The route search panel. */
    var routeSearchPanel: app.routesearch.RouteSearchPanel
        get() = routeSearchPanelRef ?: app.routesearch.RouteSearchPanel(this).also { routeSearchPanelRef = it }
        set(value) { routeSearchPanelRef = value }
    val routeSearchPanelOrNull: app.routesearch.RouteSearchPanel? get() = routeSearchPanelRef

    private var bookmarkViewRef: app.bookmark3.BookmarkView? = null
    /** The bookmark page. */
    var bookmarkView: app.bookmark3.BookmarkView
        get() = bookmarkViewRef ?: app.bookmark3.BookmarkView(this).also { bookmarkViewRef = it }
        set(value) { bookmarkViewRef = value }
    val bookmarkViewOrNull: app.bookmark3.BookmarkView? get() = bookmarkViewRef
    @JvmName("requireBookmarkViewValue") fun getBookmarkView(): app.bookmark3.BookmarkView = bookmarkView

    /** The nearby page is the transport page; the news page the traffic news page; the camera page the CCTV list. */
    val nearbyView: TransportView get() = transportView
    val nearbyViewOrNull: TransportView? get() = transportViewRef
    val newsView: OblaLioView get() = oblaLioView
    val newsViewOrNull: OblaLioView? get() = oblaLioViewRef
    val cameraView: RouteCctvController get() = routeCctvController
    val cameraViewOrNull: RouteCctvController? get() = routeCctvControllerRef
    // endregion
    // region the promotion player and popup, the result list's state, the POI location picker
    /** The in-app video player page a promotion opens; built on first use (DispatchClickListener kind 2). */
    lateinit var customerYoutubePlayer: app.announcement.AnnouncementViewBinding
    /**
     * The promotion popup of the page on show (DispatchClickListener 2 dismisses it when the
     * promotion was not opened from home). Inferred: the only page popup the tree holds is the home
     * search's promotion dialog, which the home promotion callback also opens with fromView "AdvertisingView".
     */
    val currentPopup: app.dialog.NonCloseableDialogHelper get() = homeView.homeSearch.promotionDialog
    /**
     * Told when the transport info page has finished opening a deep link's list (CallbackTask 1: the ferry
     * region picked; CallbackTask 2: the search field set), so the page's content changed without a page
     * switch. Inferred: accessibility services are told of the new content (refreshAccessibility).
     */
    fun silentPeriodOff() = refreshAccessibility()
    /**
     * The route search result list's state: its search options (SearchResultP2pAdapter) and the
     * ETA manager (RouteDataPoster). Inferred: ETAs are off for the results while Main.etaEnabled is
     * off (the switch the P2P detail page checks before asking); the manager is on while
     * Main.etaRequestEnabled and holds a pending EtaRequest per leg key, as BookmarkView.etaRequests
     * holds one per item (nothing fills it yet, so no request goes through it).
     */
    inner class MainState {
        val searchOptions: MainState get() = this
        val etaManager: MainState get() = this
        val etaDisabled: Boolean get() = !Main.etaEnabled
        val enabled: Boolean get() = Main.etaRequestEnabled
        val pendingRequests = HashMap<String, EtaRequest>()
    }
    val mainState = MainState()
    fun currentState(): MainState = mainState
    /**
     * What TrafficSignView's camera layers start once they are on the map (JobLambda 26). Inferred:
     * fetchStreetParking showed the loading dialog before that work and nothing else closes it, so
     * start() closes it on the UI thread.
     */
    inner class PendingTask {
        fun start() = runOnUiThread { loadingDialog.hideDialog() }
    }
    val pendingTask = PendingTask()
    /**
     * The location picker a place picked in the POI list is handed to (webcast.ResponseHandler 28):
     * the POI search dialog (poiSearchDialog), from which the POI categories open
     * (QuickSearchClickHandler 3). pick takes a place as that dialog's picked point is taken
     * (LocationClickListener 1: it fills the end the dialog's searchMode stands for and closes it);
     * dismiss closes the dialog.
     */
    inner class LocationPicker {
        fun pick(lat: Double, lon: Double, name: String) =
            app.ui3.LocationClickListener(poiSearchDialog(), lat, lon, poiSearchDialog().fromView, name).onClick(null)
        fun dismiss() = poiSearchDialog().dismiss()
    }
    fun locationPicker() = LocationPicker()
    // endregion
    // region search dialogs and fields made on first use
    /** The quick search sheet opens over the page: the smart keyboard goes, the sheet's field takes the typing. */
    fun onQuickSearchShown() = hideSmartKeyboard()
    /** A place search dialog opens with its own field focused: the smart keyboard goes. */
    fun prepareSearchDialog() = hideSmartKeyboard()
    /** The side menu the place popup closes after its actions; made on first use. */
    private var sideMenuRef: app.ui3.SideMenu? = null
    fun requireSideMenu(): app.ui3.SideMenu = sideMenuRef ?: app.ui3.SideMenu(this).also { sideMenuRef = it }
    /** The route-number search field (SearchFieldView); made on first use, like the pages. */
    private var searchFieldViewRef: app.ui4.SearchFieldView? = null
    fun requireSearchFieldView(): app.ui4.SearchFieldView =
        searchFieldViewRef ?: app.ui4.SearchFieldView(this).also { searchFieldViewRef = it }
    /** The handler of a long press in the shortcut-editing dialog; made on first use. */
    private var longPressHandlerRef: app.ui3.LongPressHandler? = null
    fun longPressHandler(): app.ui3.LongPressHandler =
        longPressHandlerRef ?: app.ui3.LongPressHandler(this).also { longPressHandlerRef = it }
    /** The route search page, and its result list (RouteSearchPanel), as the route-add dialog names them. */
    val routeSearchPage: RouteSearchView get() = routeSearchView
    val routeResultContentView: app.routesearch.RouteSearchPanel get() = routeSearchView.resultListController
    /** The cycling page's POI search dialog; made on first use. */
    private var poiSearchDialogRef: app.ui3.QuickSearchDialog? = null
    fun poiSearchDialog(): app.ui3.QuickSearchDialog =
        poiSearchDialogRef ?: app.ui3.QuickSearchDialog(this).also { poiSearchDialogRef = it }
    // endregion
    // region settings, about, traffic and extra pages, the location tracker
    /** Whether Google's [0] and Huawei's [1] mobile services are on this device. */
    fun checkAvailability(context: Context): BooleanArray =
        booleanArrayOf(UiHelper.isGmsAvailable(context), UiHelper.isHmsAvailable(context))

    // Pages held lazily, like homeView (BackgroundTask 18 compares the shown view with each).
    private var settingViewRef: app.settings.SettingView? = null
    /** The settings page. */
    var settingView: app.settings.SettingView
        get() = settingViewRef ?: app.settings.SettingView(this).also { settingViewRef = it }
        set(value) { settingViewRef = value }
    val settingViewOrNull: app.settings.SettingView? get() = settingViewRef
    @JvmName("requireSettingViewValue") fun getSettingView(): app.settings.SettingView = settingView
    fun requireSettingView(): app.settings.SettingView = settingView
    private var aboutViewRef: app.settings.AboutView? = null
    /** The about page. */
    var aboutView: app.settings.AboutView
        get() = aboutViewRef ?: app.settings.AboutView(this).also { aboutViewRef = it }
        set(value) { aboutViewRef = value }
    val aboutViewOrNull: app.settings.AboutView? get() = aboutViewRef
    private var trafficViewRef: app.bottommenu.TrafficLayoutHelper? = null
    /** The special traffic arrangement page (TrafficLayoutHelper, its activity set when made). */
    var trafficView: app.bottommenu.TrafficLayoutHelper
        get() = trafficViewRef ?: app.bottommenu.TrafficLayoutHelper().also { it.activity = this; trafficViewRef = it }
        set(value) { trafficViewRef = value }
    val trafficViewOrNull: app.bottommenu.TrafficLayoutHelper? get() = trafficViewRef
    @JvmName("requireTrafficViewValue") fun getTrafficView(): app.bottommenu.TrafficLayoutHelper = trafficView
    private var extraViewRef: app.extra.ExtraView? = null
    /** The extra panel (shown while Main.extraPanelEnabled). */
    var extraView: app.extra.ExtraView
        get() = extraViewRef ?: app.extra.ExtraView(this).also { extraViewRef = it }
        set(value) { extraViewRef = value }
    val extraViewOrNull: app.extra.ExtraView? get() = extraViewRef

    /**
     * The location updates a page takes a single fix from (BackgroundTask 27 stops them once the
     * route search panel has its fix). No tracker class is in the tree: the role is played by the
     * activity's bound location services, and stopUpdating() ends them.
     */
    val locationTracker: MainActivity get() = this
    fun stopUpdating() {
        locationService?.stopSelf()
        hmsLocationService?.stopSelf()
    }

    /**
     * The loading dialog the cycling page shows while it starts its marker loads (tasks3.TaskRunnable 19
     * refreshes it once they are started), as progressOverlay is the one its TCSS image download shows.
     */
    val loadingOverlay: LoadingDialog get() = loadingDialog

    /** Lists the app's private files in a dialog (ActionClickListener 8); inferred from the name only. */
    fun showDevFileDialog() {
        android.app.AlertDialog.Builder(this).setItems(fileList(), null).show()
    }
    // endregion
    // region pages the lists name, and what a theme change draws again
    // The stop detail and XBI content pages: the nearby route list names them, but no part of the
    // app makes them, so they stay unset and reading one throws, as the list expects.
    lateinit var stopDetailView: View
    @JvmName("requireStopDetailView") fun getStopDetailView(): View = stopDetailView
    fun isStopDetailViewInitialized() = ::stopDetailView.isInitialized
    lateinit var xbiContentView: View
    @JvmName("requireXbiContentView") fun getXbiContentView(): View = xbiContentView
    /** The traffic sign pop-up of the traffic sign map; each bindData fills and shows it. */
    val trafficSignDialog: app.binding.TrafficSignDialog by lazy { app.binding.TrafficSignDialog(this) }
    // The cycling page's bookmarks (CycleClickHandler 3), made on first use like the other pages.
    private var cyclingBookmarksRef: app.panel.PanelController? = null
    @get:JvmName("requireCyclingBookmarks")
    var panelController: app.panel.PanelController
        get() = cyclingBookmarksRef ?: app.panel.PanelController(this, 17).also { cyclingBookmarksRef = it }
        set(value) { cyclingBookmarksRef = value }
    // The real-time page (bottom menu REALTIME, "liveTrafficConditionsView"), made on first use;
    // its tabs are what the "my real-time" empty state switches (getTabController).
    private var liveTrafficConditionsViewRef: app.tordato.LiveTrafficConditionsView? = null
    val liveTrafficConditionsView: app.tordato.LiveTrafficConditionsView
        get() = liveTrafficConditionsViewRef ?: app.tordato.LiveTrafficConditionsView(this).also { liveTrafficConditionsViewRef = it }
    fun getTabController(): app.tordato.LiveTrafficConditionsView = liveTrafficConditionsView
    /**
     * The voiceover button the voiceover setting shows or hides (ToggleClickListener 1). No layout
     * of the app holds one, so the controller makes it on first use, shown while the flag is on.
     */
    inner class VoiceoverController {
        private val button: android.widget.ImageView by lazy {
            android.widget.ImageView(this@MainActivity).apply { visibility = if (Main.voiceoverEnable) View.VISIBLE else View.GONE }
        }
        fun getVoiceoverButton(): android.widget.ImageView = button
    }
    private val voiceoverController by lazy { VoiceoverController() }
    @JvmName("requireVoiceoverController") fun getVoiceoverController(): VoiceoverController = voiceoverController
    // The next bus and rail pages the route search page restyles: nothing in the app opens them,
    // so they stay unmade (isNextBusViewCreated false, railView null) until something does.
    private var nextBusViewRef: app.nextbus.NextBusView? = null
    fun isNextBusViewCreated() = nextBusViewRef != null
    fun getNextBusView(): app.nextbus.NextBusView = nextBusViewRef ?: app.nextbus.NextBusView(this).also { nextBusViewRef = it }
    var railView: app.nextbus.RailView? = null
    @JvmName("requireRailView") fun getRailView(): app.nextbus.RailView = railView!!
    /** The nearby page is the transport page (as nearbyView). */
    fun isNearbyPageCreated() = transportViewRef != null
    fun getNearbyPage(): TransportView = transportView
    /**
     * What the route detail page restyles over itself after a theme change: the dialog shown
     * (currentDialog), the panel shown (the current page view) and the pop-up (the stop detail
     * dialog); each is drawn again.
     */
    inner class ShownLayer(private val view: () -> View?) {
        fun refreshDialog() { view()?.invalidate() }
        fun refreshPanel() { view()?.invalidate() }
        fun refreshPopup() { view()?.invalidate() }
        fun refresh() { view()?.invalidate() }
    }
    /** The pager the other-info list is shown in (InfoResponseHandler): the page shown is drawn again with the new items. */
    val pagerController: ShownLayer get() = ShownLayer { currentView }
    fun isDialogShowing() = currentDialog?.isShowing == true
    fun getDialogView() = ShownLayer { currentDialog?.window?.decorView }
    fun isPanelShowing() = currentView != null
    fun getPanelView() = ShownLayer { currentView }
    fun isPopupShowing() = stopDetailDialog?.isShowing == true
    fun getPopupView() = ShownLayer { stopDetailDialog?.window?.decorView }
    /**
     * The car park details page restyles the page shown (its expand view and header) after a
     * theme change: the page among those held whose expand view is shown takes its colours and
     * arrows again; the header is laid out again.
     */
    inner class ShownPage {
        fun refresh() {
            val pages = listOfNotNull(homeViewRef, transportViewRef, routeDetailViewRef, routeSearchViewRef, taxiViewRef)
            pages.firstOrNull { it.mainLayout.expandViewLinearView === currentView }?.let {
                it.updateColors()
                it.updateArrowIcons()
            }
        }
    }
    inner class ShownHeader {
        fun refresh() { currentView?.requestLayout() }
    }
    fun getExpandViewController() = ShownPage()
    fun getHeaderController() = ShownHeader()
    /** The traffic news line dialog (a tapped queue or closure line), made on first use. */
    private var oblaLioDialogRef: app.oblalio.OblaLioLineDialog? = null
    val oblaLioDialog: app.oblalio.OblaLioLineDialog?
        get() = oblaLioDialogRef ?: app.oblalio.OblaLioLineDialog(this).also { oblaLioDialogRef = it }
    /** The side view the taxi page restyles on its reset: the page shown, as getExpandViewController. */
    fun isSideViewShown() = isExpandViewShown()
    fun getSideView() = ShownPage()
    /** The menu the cycling card closes once the route planner is shown: the side menu. */
    fun menuController(): app.ui3.SideMenu = requireSideMenu()
    // endregion
    /** The home page's header and bottom menu as the home search panel's scrolling moves them, made on first use. */
    val mainController: app.home.HomeScrollController by lazy { app.home.HomeScrollController(homeView) }
    /**
     * What a web page's first drawn frame (NavigationWebViewClient.onPageCommitVisible) brings up
     * to date on the main screen. Inferred, nothing else names them: the bottom menu bar is drawn
     * again for the page now shown (pageCommitHandler), and a drawn page means the connection
     * works, so the "no connection" dialog goes (pageCommitNotifier).
     */
    class PageCommitStep(private val step: () -> Unit) {
        fun refresh() = step()
    }
    val pageCommitHandler = PageCommitStep { refreshMenu() }
    val pageCommitNotifier = PageCommitStep { refreshStatus() }
    // region page holders, the page area's offsets and the stop-code search
    /**
     * A page as MainActivityTask 4 to 7 reselect it (nothing posts those kinds yet). Inferred from
     * the names: settings() is the settings page, routeStore() the route search page and
     * searchStore() the keyword search panel; value()/current() give the page's view (made on
     * first use, like the pages above), which MainActivity.selectItem shows.
     */
    inner class PageHolder(private val view: () -> View) {
        fun value(): View = view()
        fun current(): View = view()
    }
    fun settings() = PageHolder { getSettingsPage().getRootView() }
    fun routeStore() = PageHolder { routeSearchView.mainLayout.expandViewLinearView }
    fun searchStore() = PageHolder { searchPanel.getPanelView() }

    /** The activity's root layout (MainActivityTask 9 asks for the window insets again on it). */
    fun rootHolder(): MainBinding = mainBindingValue

    /**
     * The page area's top and bottom offsets in dp, as the transport page sets them when its tab
     * changes (2, 0 on the nearby map tab, 0, 0 on the full-height info tab). Inferred from the
     * callers: the page area (the container) is moved by margins; refreshLayout lays it out again.
     */
    fun setLayoutOffsets(top: Int, bottom: Int) {
        val container = mainBindingValue.container
        val params = container.layoutParams as ViewGroup.MarginLayoutParams
        val density = resources.displayMetrics.density
        params.topMargin = (top * density).toInt()
        params.bottomMargin = (bottom * density).toInt()
        container.layoutParams = params
    }
    fun refreshLayout() = mainBindingValue.container.requestLayout()

    /**
     * The stop-code search ("sfv", the search field view) a scanned residents-service stop QR code
     * runs (deeplink QRSCAN_RS: StopCodePoller, SfvCallback, MainActivityTask 14). Inferred from
     * the callers: sfvService hands "STOPCODE=<code>" to the transport info page's residents search
     * field, whose RouteLoader lists the routes calling at that stop (args[1] the code; the field then
     * shows the stop's name) and runs the action once they are in, and shows or ends the
     * loading dialog; sfvEventHandler.dispatch(menu, visible) then shows (or hides) the route list
     * of transport info menu `menu` (7 is residents) while that menu is on show, as setListVisibility does.
     */
    inner class SfvViewModel {
        inner class Service {
            fun sendRequest(value: String, extra: String, action: () -> Unit) =
                app.ui4.RouteLoader(transportInfoView.residentsSearchPanel, extra.split("="), action, 0).run()
            fun setLoading(loading: Boolean) {
                if (loading) loadingDialog.show(getString(R.string.general_loading)) else loadingDialog.dismiss()
            }
        }
        inner class EventHandler {
            fun dispatch(menu: Int, visible: Boolean) {
                if (transportInfoView.currentMenu == menu) transportInfoView.setListVisibility(visible)
            }
        }
        val sfvService = Service()
        val sfvEventHandler = EventHandler()
    }
    val sfvViewModel: SfvViewModel by lazy { SfvViewModel() }
    // endregion
    // region the location tracking service: bound while the activity is started, its fixes come back by local broadcast
    /** The connection to the location service: the GMS one (kind 0), or the HMS one (kind 1) where only HMS is present. */
    private val locationServiceConnection by lazy { app.util2.LocationServiceConnection(this, if (UiHelper.isHmsAvailable(this)) 1 else 0) }
    /** Takes each fix the service broadcasts into currentLocation. */
    private val foregroundOnlyBroadcastReceiver by lazy { com.galbefen.BroadcastReceiver.ForegroundOnlyBroadcastReceiver(this) }

    /** Tracking needs a location permission: without one the service is not bound and no fix comes. */
    override fun onStart() {
        super.onStart()
        if (!isLocationPermissionGranted()) return
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(
            foregroundOnlyBroadcastReceiver, android.content.IntentFilter("com.galbefen.action.FOREGROUND_ONLY_LOCATION_BROADCAST"))
        val service = if (UiHelper.isHmsAvailable(this)) com.galbefen.service.HmsForegroundOnlyLocationService::class.java
            else com.galbefen.service.ForegroundOnlyLocationService::class.java
        bindService(Intent(this, service), locationServiceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(foregroundOnlyBroadcastReceiver)
        if (isServiceBound || isHmsServiceBound) {
            unbindService(locationServiceConnection)
            isServiceBound = false
            isHmsServiceBound = false
        }
        super.onStop()
    }

    /**
     * The car park widget's tap: the car parks near its point (getnearbycarpark3) are asked for, and
     * NearbyCarParkCallback opens the tapped one's details (or the nearby car park page when the
     * lookup timed out).
     */
    fun openWidgetCarPark(extras: Bundle) {
        val lat = extras.getString("lat")
        val lon = extras.getString("lon")
        val param = org.json.JSONObject().put("lang", Main.languageCode).put("lat", lat).put("lon", lon)
            .put("cartype", extras.getString("VacancyType") ?: Main.selectedCarParkType)
        val eparkId = Ref.ObjectRef<String>().also { it.element = "" }
        val name = Ref.ObjectRef<String>().also { it.element = extras.getString("carParkName") ?: "" }
        val address = Ref.ObjectRef<String>().also { it.element = "" }
        val callback = app.util2.NearbyCarParkCallback(this, lat, lon, widgetCarParkId, eparkId, name, address,
            extras.getString("updateTime") ?: "", appWidgetID.toString())
        app.net.ApiCaller.sendRequest(this, Main.productionUrl, "getnearbycarpark3", param) { result: Any? ->
            runOnUiThread { callback(result as String) }
        }
    }
    // endregion
    // region the settings pages' buttons
    /**
     * The map test page's test button (MapTestClickListener 0). Inferred from the name and the
     * developer screens beside it: it opens the developer test screen, TestActivity.
     */
    fun onTestButtonClick() {
        startActivity(android.content.Intent(this, com.galbefen.activity.TestActivity::class.java))
    }

    /** The settings page's menu button (SettingClickListener3 0): the side menu opens. */
    fun openSideMenu() {
        requireSideMenu().isOpen = true
    }

    /** The route line setting page (ActivityHolder kind 14), made on its first open (SettingClickListener3 9). */
    var routeLineView: app.screens.ActivityHolder? = null
    fun getRouteLineHolder(): app.screens.ActivityHolder = routeLineView ?: app.screens.ActivityHolder(this, 14).also { routeLineView = it }

    /**
     * A settings web page (the route line disclaimer) runs its scripts and opens its links in
     * place. Inferred from the caller: it loads the page's url, then sets the view up.
     */
    fun setupWebView(webView: android.webkit.WebView) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = android.webkit.WebViewClient()
    }

    /**
     * The location log row shows the log's state again after it was turned on or off
     * (SettingClickListener3): the settings page's log switch (DetailLayoutHolder.noteSwitch).
     */
    fun updateLogState() {
        if (isActivityHolderInitialized()) (activityHolder.includedLayout as? app.binding.DetailLayoutHolder)?.noteSwitch?.isChecked = Main.logEnable
    }
    // endregion
    // region the route search page's map marker taps (CyclingMarkerClickListener), the car park page's search button
    /** The on-street parking space dialog a tapped on-street marker opens; made on first use. */
    val onStreetParkDialog: app.ui3.OnStreetParkDialog by lazy { app.ui3.OnStreetParkDialog(this) }
    /** Told each time a tap on a map marker has been handled; a page that waits for such a tap sets its own (none by default). */
    fun interface MarkerTapCallback {
        fun onMarkerHandled()
    }
    var markerTapCallback: MarkerTapCallback = MarkerTapCallback { }
    /** Opens the car park search (the keyword search panel set up for car parks), as the search field's car park button does (SearchActionListener 2). */
    fun openCarParkSearch() = app.ui4.SearchActionListener(requireSearchFieldView(), 2).onClick(null)
    /** Records a screen the user opened and what was searched on it, in the app's action log (as AppUtils.logScreen records a screen). */
    inner class ScreenTracker {
        fun trackScreen(screen: String, detail: String) = UiHelper.recordAction("SCREEN&name=$screen&detail=$detail")
    }
    private val screenTrackerRef = ScreenTracker()
    fun screenTracker(): ScreenTracker = screenTrackerRef
    // endregion
    /**
     * The eATS shortcut's page: the cross easy view of MainLayoutController, whose
     * TaskRunnable 11 puts the crossing assistant (BleAdvertiseFragment) into its container.
     */
    fun openCrossEasyView() {
        val controller = app.bottommenu.MainLayoutController(this)
        controller.buildLayout()
        showView(controller.getCrossEasyView(), "crossEasyView")
    }
    // region the start's system jobs (push token, location log upload), the version check, the shortcut setting page
    /**
     * What the home screen starts with it: the push token is asked for (FcmTokenCallback keeps and
     * registers the first one; BackgroundTask 19 asks HMS when there is none), and the location
     * log's upload task (PeriodicTask 1, every minute, sends the log at most every ten minutes), and
     * the network check (PeriodicTask 0, every second: offline, the no-connection dialog; online, refreshStatus).
     */
    fun startSystemJobs() {
        val token = Ref.ObjectRef<String?>()
        token.element = ""
        com.google.firebase.messaging.FirebaseMessaging.getInstance().token
            .addOnSuccessListener { app.util2.FcmTokenCallback(token, this).invoke(it) }
            .addOnCompleteListener { app.tasks2.BackgroundTask(19, this, token).run() }
        app.util2.PeriodicTask(this, 1).run()
        app.util2.PeriodicTask(this, 0).run()
    }

    /**
     * The version check on each return to the screen (EMAPI checkVersion, BackgroundTask2 4):
     * VersionCheckLambda shows the update prompt as the answer and the stored interval say.
     */
    fun checkVersion() {
        val interval = UiHelper.getSharedPreferencesStr2(this, "lastVersionControlInterval", "0")?.toIntOrNull() ?: 0
        Thread(app.ui2.BackgroundTask2(interval, 4, this, JSONObject().put("lang", Main.languageCode), Ref.BooleanRef())).start()
    }

    /** The shortcut setting page (the home's add tile, UiHelper.openShortcut "ADD"), made anew on each open. */
    var shortcutSettingManager: app.home.ShortcutSettingManager? = null
    fun openShortcutSettings(): String {
        val page = app.home.ShortcutSettingManager(this)
        shortcutSettingManager = page
        page.showShortcutSettings()
        page.refreshShortcuts()
        showView(page.mainLayout.routeAdapter, "ShortcutSettingView")
        return "OK"
    }

    /** Leaving the page keeps its tiles, in their order, in the shortcut table, and the home shows them. */
    fun saveShortcutSettings() {
        shortcutSettingManager?.saveShortcuts()
        shortcutEditor().refreshShortcuts()
    }
    // endregion
    /**
     * The config is in (TROUTE_LAST_UPDATE, which ZipDatabaseUpdater stores as the data version):
     * the transport database is downloaded when none is in place, or when the server's is newer
     * than the one in place and the device is on Wi-Fi or the "update on Wi-Fi only" setting is off.
     */
    fun checkTransportDbUpdate() {
        val serverDate = UiHelper.getRouteSetting(1, "TROUTE_LAST_UPDATE").toLongOrNull() ?: return
        if (Main.isOfflineDbProcessing) return
        if (Main.transportDatabase != null && (serverDate <= Main.trouteLastUpdate || (Main.updateWiFiOnlyEnable && !isOnWifi()))) return
        lifecycleScope.launch { app.util2.OfflineDbUpdater(this@MainActivity, false, false).invoke(this) }
    }

    private fun isOnWifi(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        return cm.getNetworkCapabilities(cm.activeNetwork)?.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) == true
    }
    // region the driving and places pages that the shortcut, deep link and widget branches open
    /** The place category page last opened (the CATEGORY shortcut). */
    var poiCategoryDialog: app.poi.PoiCategoryDialog? = null
    /** Opens the place category page: its list is asked for (getCategory) once it is on show. */
    fun openPoiCategory(fromView: String) {
        val dialog = app.poi.PoiCategoryDialog(this)
        poiCategoryDialog = dialog
        dialog.show(fromView)
        showView(dialog.getPoiCategoryDialogView(), "POICategoryView", fromView)
    }
    /**
     * Opens the on-street parking page on the point of the extras (latitude, longitude,
     * zoom), or on the last location when none is given, as BackgroundTask 14 does.
     */
    fun openOnStreetParking(extras: Bundle) = app.tasks2.BackgroundTask(14, extras, this).run()
    /** Opens the control-point web app page (the xbi shortcut and the ControlPoint deep link: id, mode). */
    fun openXbi(cpId: Int, fromView: String, cpMode: String) {
        xbiWebView.open(cpId, fromView, cpMode)
        showView(xbiWebView.getBaseWebView(), "XBIWebView", fromView)
    }
    /** The road harbour crossings' toll page (the RoadHarbourCrossings deep link and the toll widget's tap). */
    var roadTunnelView: ScreenHolder? = null
    fun openRoadHarbourCrossings(fromView: String) {
        val holder = ScreenHolder(this, 9)
        roadTunnelView = holder
        ScreenHolder.bindRoadTunnelView(holder, fromView)
    }
    // endregion
    // region the announcement banner
    /**
     * The announcement banner goes into the home page's container for it (PromotionRunnable 1) and
     * the announcement check starts; AnnouncementRunnable repeats itself on handler.
     */
    fun startAnnouncements() {
        uiHandler.post(app.home.PromotionRunnable(homeView.homeSearch, 1))
        uiHandler.post(AnnouncementRunnable(this))
    }
    // endregion
    // region the other-info messages, asked for at the start (TaskRunnable 12) and listed in the other functions dialog
    val otherInfo: app.info.HeaderScrollBinding by lazy { app.info.HeaderScrollBinding(this) }
    // endregion
}
