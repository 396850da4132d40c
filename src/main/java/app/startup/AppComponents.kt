package app.startup

import webdialog.GeneralWebViewDialog
import android.app.KeyguardManager
import android.os.SystemClock
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galbefen.Main
import core.ComponentContext
import app.map.holder.UiDispatcher

class AppComponents {
    val loginRepository: Any
    val sessionRepository: Any
    val statusViewBinder: Any
    val deviceRepository: Any
    val routeController: Any
    val stopController: Any
    val favoritesStore: Any
    val alertController: Any
    val notificationController: Any
    val mapController: Any
    val searchController: Any
    val listController: Any
    val cacheStore: Any
    val analyticsTracker: Any
    val pageLoader: Any
    val timingTracker: Any
    val serviceInfoLoader: Any
    val fareCalculator: Any
    var keyguardHelper: Any? = null
    val themeController: Any

    constructor(
        appConfig: Main,
        config: ComponentContext,
        layoutConfig: AppConfig,
        dispatcher: DialogClickListener2,
        uiUpdater: EventDispatcher,
        remoteLifecycle: Settings2
    ) {
        val keyguardDispatcher = appConfig.getSystemService(KeyguardManager::class.java)?.let { UiDispatcher(12, it) }
        val mainWrapper = MainWrapper(appConfig)
        loginRepository = CctvClickListener(layoutConfig, config, remoteLifecycle, mainWrapper)
        sessionRepository = CyclingDataRunnable(layoutConfig, config, remoteLifecycle)
        statusViewBinder = StatusViewBinder(layoutConfig, config, remoteLifecycle)
        deviceRepository = CloseClickListener(layoutConfig, config, remoteLifecycle)
        routeController = Logger2(
            layoutConfig, config, remoteLifecycle,
            dispatcher.widgetHelper, uiUpdater
        )
        stopController = AnnouncementCompanion(
            layoutConfig, config, remoteLifecycle,
            dispatcher.widgetHelper
        )
        val generalDialog = GeneralWebViewDialog(layoutConfig)
        HashSet<Any?>()
        ArrayList<Any?>()
        (layoutConfig.eventDispatcher as EventDispatcher).payload
        favoritesStore = generalDialog
        alertController = AlertController(
            layoutConfig, remoteLifecycle, appConfig,
            dispatcher.eventDispatcher as EventDispatcher
        )
        themeController = DialogShowListener(appConfig, config, remoteLifecycle)
        notificationController = ActionListener(layoutConfig, remoteLifecycle)
        if (keyguardDispatcher != null) {
            keyguardHelper = KeyguardListener(keyguardDispatcher, config, remoteLifecycle)
        }
        mapController = CoroutineErrorHandler(layoutConfig, remoteLifecycle)
        searchController = CyclingCarParkCoroutine(layoutConfig, remoteLifecycle)
        listController = AutoRefreshController(layoutConfig, remoteLifecycle)
        RouteSearchCompanion.register(BroadcastReceiverHelper(appConfig))
        cacheStore = CacheStore(layoutConfig)
        RouteSearchCompanion.register(BroadcastReceiverHelper(appConfig))
        analyticsTracker = AnalyticsTracker(layoutConfig)
        CrossHarbourTollLinkSpan.shared
        CrossHarbourTollLinkSpan.decode(byteArrayOf(), byteArrayOf())
        CrossHarbourTollLinkSpan.decode(byteArrayOf(), byteArrayOf())
        pageLoader = CrossHarbourTollLinkSpan(layoutConfig, remoteLifecycle)
        LaunchController.decodeBytes(byteArrayOf(), byteArrayOf())
        LaunchController.decodeBytes(byteArrayOf(), byteArrayOf())
        timingTracker = LaunchController(layoutConfig, remoteLifecycle).also {
            it.elapsedMillis = System.currentTimeMillis()
            it.deadlineMillis = SystemClock.elapsedRealtime()
        }
        serviceInfoLoader = DatabaseHelper(layoutConfig, remoteLifecycle, appConfig)
        ConfigModule.decodeInPlace(byteArrayOf(), byteArrayOf())
        ConfigModule.decodeInPlace(byteArrayOf(), byteArrayOf())
        fareCalculator = ConfigModule(layoutConfig, remoteLifecycle)
    }

    constructor(
        loginRepository: ImageView,
        sessionRepository: ImageView,
        statusViewBinder: TextView,
        deviceRepository: ImageView,
        routeController: LinearLayout,
        stopController: TextView,
        favoritesStore: LinearLayout,
        alertController: ImageView,
        notificationController: ImageView,
        mapController: ImageView,
        searchController: ImageView,
        listController: ImageView,
        cacheStore: LinearLayout,
        analyticsTracker: ImageView,
        pageLoader: ImageView,
        timingTracker: LinearLayout,
        serviceInfoLoader: ImageView,
        fareCalculator: ImageView,
        keyguardHelper: TextView?,
        themeController: LinearLayout
    ) {
        this.loginRepository = loginRepository
        this.sessionRepository = sessionRepository
        this.statusViewBinder = statusViewBinder
        this.deviceRepository = deviceRepository
        this.routeController = routeController
        this.stopController = stopController
        this.favoritesStore = favoritesStore
        this.alertController = alertController
        this.notificationController = notificationController
        this.mapController = mapController
        this.searchController = searchController
        this.listController = listController
        this.cacheStore = cacheStore
        this.analyticsTracker = analyticsTracker
        this.pageLoader = pageLoader
        this.timingTracker = timingTracker
        this.serviceInfoLoader = serviceInfoLoader
        this.fareCalculator = fareCalculator
        this.keyguardHelper = keyguardHelper
        this.themeController = themeController
    }

    // The walking row role (the view constructor): each field holds one view of the row.
    val routeSearchWalkingCrossingIcon: Any get() = loginRepository
    val routeSearchWalkingDirectionIcon: Any get() = sessionRepository
    val routeSearchWalkingDistanceLabel: Any get() = statusViewBinder
    val routeSearchWalkingEscalatorIcon: Any get() = deviceRepository
    val routeSearchWalkingView: Any get() = routeController
    val routeSearchWalkingLocationLabel: Any get() = stopController
    val routeSearchWalkingDetailView: Any get() = favoritesStore
    val routeSearchWalkingNarrowRoadIcon: Any get() = alertController
    val routeSearchWalkingNoLightIcon: Any get() = notificationController
    val routeSearchWalkingDropKerbIcon: Any get() = mapController
    val routeSearchWalkingObstaclesIcon: Any get() = searchController
    val routeSearchWalkingRailIcon: Any get() = listController
    val routeSearchWalkingRemarksView: Any get() = cacheStore
    val routeSearchWalkingSlopesIcon: Any get() = analyticsTracker
    val routeSearchWalkingSpeakerIcon: Any get() = pageLoader
    val routeSearchWalkingSpeakerView: Any get() = timingTracker
    val routeSearchWalkingStairsIcon: Any get() = serviceInfoLoader
    val routeSearchWalkingTypeIcon: Any get() = fareCalculator
    val routeSearchWalkingWarningLabel: Any? get() = keyguardHelper
    val routeSearchWalkingWarningView: Any get() = themeController
}
