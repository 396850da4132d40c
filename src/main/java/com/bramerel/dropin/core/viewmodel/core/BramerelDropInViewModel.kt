/*
 * Holds the drop-in UI's screen state as Compose state: the detail targets for venue, building,
 * POI and event screens, route planning, search bounds, shared-location info and a share flag.
 * Each public property is a getter over a private MutableState, so a composable that reads it
 * recomposes when a setter assigns a new value. Route planning runs in order: setUp seeds the
 * points from a route, changeSearchType picks which slot produceRoutePoint fills, startNavigate
 * stores the path and timing, and finishNavigation dispatches a navigation event and resets the
 * timing state. The share functions and cancelShare are the only writers of the share pair.
 */
package com.bramerel.dropin.core.viewmodel.core

import android.app.Application

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

import com.bramerel.dropin.R
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.beans.BuildingInfo
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.beans.EventInfo
import com.bramerel.dropin.core.beans.PoiInfo
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.beans.VenueInfo
import com.bramerel.dropin.core.event.DataCollectionBean
import com.bramerel.dropin.core.ui.component.ShareState
import com.bramerel.dropin.core.ui.component.ShareType
import com.bramerel.dropin.core.ui.screen.building.BuildingDetailRoute
import com.bramerel.dropin.core.ui.screen.event.EventDetailRoute
import com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationRoute
import com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute
import com.bramerel.dropin.core.ui.screen.search.SearchByCategoryRoute
import com.bramerel.dropin.core.ui.screen.search.SearchByKeywordRoute
import com.bramerel.dropin.core.ui.screen.share.ShareLocationRoute
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute
import com.bramerel.dropin.core.utils.eventDispatcher
import com.bramerel.dropin.core.viewmodel.BaseViewModel
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint

/**
 * One instance implements all seven screen interfaces, so changeTarget is overloaded by route type
 * and Kotlin picks the overload from the argument's static type.
 */
class BramerelDropInViewModel(app: Application) : BaseViewModel(app), VenueThings,
    BuildingThings,
    PoiThings,
    NavigationThings,
    SearchThings,
    ShareLocationThings, EventThings {
    /**
     * pin状态
     */
    val pinState by lazy { mutableStateOf(false) }

    /**
     * 跟随模式下是否正在移动相机
     */
    val isMovingCameraForFollowMode: MutableState<Boolean> by lazy { mutableStateOf(false) }

    /**
     * The Boolean says whether a share is active. cancelShare writes back the same
     * false/Venue/empty pair used here, so "closed" always looks the same.
     */
    private val _shareState by lazy {
        mutableStateOf(false to ShareState(ShareType.Venue, ""))
    }
    /**
     * Exposed as read-only State so only the share functions and cancelShare in this class can
     * change it.
     */
    val shareState: State<Pair<Boolean, ShareState>> = _shareState


    //region 大厦

    private val venueDetailTargetState: MutableState<VenueDetailRoute?> = mutableStateOf(null)
    /**
     * Stays null until changeTarget is called with a VenueDetailRoute.
     */
    override val venueDetailTarget: VenueDetailRoute?
        get() = venueDetailTargetState.value

    override fun changeTarget(newTarget: VenueDetailRoute) {
        venueDetailTargetState.value = newTarget
    }

    /**
     * Opens the share state with the venue. The share functions differ only in the ShareType and
     * the info object they pass.
     */
    internal fun shareVenue(info: VenueInfo) {
        _shareState.value = true to ShareState(ShareType.Venue, info)
    }

    //endregion

    //region 建筑
    private val buildingDetailTargetState: MutableState<BuildingDetailRoute?> = mutableStateOf(null)
    override val buildingDetailTarget: BuildingDetailRoute?
        get() = buildingDetailTargetState.value

    override fun changeTarget(newTarget: BuildingDetailRoute) {
        buildingDetailTargetState.value = newTarget
    }

    internal fun shareBuilding(info: BuildingInfo) {
        _shareState.value = true to ShareState(ShareType.Building, info)
    }

    //endregion

    //region Poi
    private val poiDetailTargetState: MutableState<PoiDetailRoute?> = mutableStateOf(null)
    override val poiDetailTarget: PoiDetailRoute?
        get() = poiDetailTargetState.value

    override fun changeTarget(newTarget: PoiDetailRoute) {
        poiDetailTargetState.value = newTarget
    }

    internal fun sharePoi(info: PoiInfo) {
        _shareState.value = true to ShareState(ShareType.POI, info)
    }

    //endregion

    //region event
    private val eventDetailTargetState: MutableState<EventDetailRoute?> = mutableStateOf(null)
    override val eventDetailTarget: EventDetailRoute?
        get() = eventDetailTargetState.value

    override fun changeTarget(newTarget: EventDetailRoute) {
        eventDetailTargetState.value = newTarget
    }

    internal fun shareEvent(info: EventInfo) {
        _shareState.value = true to ShareState(ShareType.Event, info)
    }

    //endregion

    //region 路线规划

    private val startPointState: MutableState<DirectPoint?> = mutableStateOf(null)
    override val startPoint: DirectPoint?
        get() = startPointState.value

    private val desPointState: MutableState<DirectPoint?> = mutableStateOf(null)
    override val desPoint: DirectPoint?
        get() = desPointState.value

    private val wayPointsState: MutableState<List<DirectPoint>> = mutableStateOf(emptyList())
    override val wayPoints: List<DirectPoint>
        get() = wayPointsState.value

    /**
     * Starts empty and is filled from the route's boundVenueId by setUp.
     */
    private val searchBoundsIdState: MutableState<String> = mutableStateOf("")
    override val searchBoundsId: String
        get() = searchBoundsIdState.value

    /**
     * Defaults to ChangeStart, so produceRoutePoint fills the start point if changeSearchType was
     * never called.
     */
    private val searchTypeState: MutableState<NavigationThings.SearchType> =
        mutableStateOf(NavigationThings.SearchType.ChangeStart)
    override val searchType: NavigationThings.SearchType
        get() = searchTypeState.value

    /**
     * The current searchType picks the slot that receives the point. Passing null clears the start
     * or destination. For a way point, an existing index is replaced and an index equal to the
     * list size appends. With [A,B], ChangeWayPoint(1) and C gives [A,C], and ChangeWayPoint(2)
     * gives [A,B,C]. An index above the size makes add throw IndexOutOfBoundsException.
     */
    override fun produceRoutePoint(point: DirectPoint?) {
        when (val type = searchType) {
            NavigationThings.SearchType.ChangeDes -> {
                desPointState.value = point
            }
            NavigationThings.SearchType.ChangeStart -> {
                startPointState.value = point
            }
            is NavigationThings.SearchType.ChangeWayPoint -> {
                // The copy is typed with nullable elements so the point parameter can be inserted.
                // Assigning a new list, rather than mutating the old one, is what notifies
                // readers.
                val list = wayPointsState.value.toMutableList<DirectPoint?>()
                if (list.lastIndex >= type.index) {
                    list.removeAt(type.index)
                }
                list.add(type.index, point)
                @Suppress("UNCHECKED_CAST")
                wayPointsState.value = list as List<DirectPoint>
            }
        }
    }

    /**
     * config.navigationModes must not be empty, because first() throws NoSuchElementException on
     * an empty list.
     */
    private val vehicleState: MutableState<DIConfig.NavigationMode> =
        mutableStateOf(config.navigationModes.first())
    override val vehicle: DIConfig.NavigationMode
        get() = vehicleState.value

    /**
     * Writes only when the mode actually differs from the current one.
     */
    override fun changeVehicle(vehicle: DIConfig.NavigationMode) {
        if (this.vehicle != vehicle) {
            vehicleState.value = vehicle
        }
    }

    /**
     * Null until startNavigate. No shown method clears it, so it keeps the last started path after
     * finishNavigation.
     */
    private val currentRouteState: MutableState<PathDto?> =
        mutableStateOf(null)

    override val currentRoute: PathDto?
        get() = currentRouteState.value

    /**
     * Exposed as MutableState so the UI can write the card height directly. It starts at 0.
     */
    override val navigationCardCurrentHeight: MutableState<Int> =
        mutableStateOf(0)

    /**
     * Replaces every planning point and the bound venue from the route, and resets the vehicle to
     * the first configured mode. It leaves searchType and currentRoute as they were.
     */
    override fun setUp(route: RouteNavigationRoute) {
        startPointState.value = route.startPoint
        desPointState.value = route.desPoint
        searchBoundsIdState.value = route.boundVenueId
        wayPointsState.value = route.wayPoints
        vehicleState.value = config.navigationModes.first()
    }

    /**
     * The index must be in 0..lastIndex, or removeAt throws. The list is copied so the state sees
     * a new value.
     */
    override fun deleteWayPoint(index: Int) {
        val list = wayPointsState.value.toMutableList()
        list.removeAt(index)
        wayPointsState.value = list
    }

    override fun changeSearchType(searchType: NavigationThings.SearchType) {
        searchTypeState.value = searchType
    }

    override fun startNavigate(pathDto: PathDto) {
        currentRouteState.value = pathDto
        /**
         * 记录开始导航的时间和路线预估时间，给事件上报
         */
        navigationStartTime = System.currentTimeMillis()
        // Stored after integer division by 1000, the same scaling finishNavigation applies to
        // elapsed milliseconds. For example, a time of 90500 is stored as 90.
        routeEstimatedTime = pathDto.time / 1000
    }

    /**
     * Used by finishNavigation as the fallback coordinates when a start or destination point has
     * no location. It is cleared at the end of each finish.
     */
    private val currentLocationForNavigation: MutableState<RoutePlanningPoint?> = mutableStateOf(null)

    override val markedCurrentLocation: RoutePlanningPoint?
        get() = currentLocationForNavigation.value

    override fun markCurrentLocation(location: RoutePlanningPoint) {
        currentLocationForNavigation.value = location
    }

    /**
     * Initialised when the view model is created, so calling finishNavigation without
     * startNavigate measures from construction. routeEstimatedTime stays 0 until a path is
     * started.
     */
    private var navigationStartTime: Long = System.currentTimeMillis()
    private var routeEstimatedTime: Long = 0
    /**
     * Builds the event from the current points with fallbacks at each step. The type falls back to
     * CurrentLocation and the name to the current_location string. Coordinates come from the
     * point's own location, then the marked current location, then "0,0". The venue id comes from
     * the destination point, or is empty if there is none.
     */
    override fun finishNavigation(isComplete: Boolean) {
        // Whole seconds since startNavigate. For example, 125400 elapsed ms reports 125.
        val navigationDuration = (System.currentTimeMillis() - navigationStartTime) / 1000
        eventDispatcher.dispatchNavigationFinish(
            DataCollectionBean.Navigation.newInstance(
                startType = startPoint?.type?.name ?: DirectPoint.Type.CurrentLocation.name,
                startPoint = startPoint?.location?.let { "${it.lat},${it.lon}" }
                    ?: currentLocationForNavigation.value?.let { "${it.lat},${it.lon}" } ?: "0,0",
                startPointName = startPoint?.name ?: getString(R.string.current_location),
                startPointId = startPoint?.id,
                destinationType = desPoint?.type?.name
                    ?: DirectPoint.Type.CurrentLocation.name,
                destinationPoint = desPoint?.location?.let { "${it.lat},${it.lon}" }
                    ?: currentLocationForNavigation.value?.let { "${it.lat},${it.lon}" } ?: "0,0",
                destinationPointName = desPoint?.name ?: getString(R.string.current_location),
                destinationPointId = desPoint?.id,
                navigationMode = vehicle.name.nameWithLocale.lowercase(),
                estimatedTime = routeEstimatedTime.toInt(),
                actualTime = navigationDuration.toInt(),
                isComplete = isComplete,
                venueId = desPoint?.venueId ?: ""
            )
        )
        // Reset so a later finish without a new startNavigate reports an estimate of 0.
        // navigationStartTime is not reset.
        routeEstimatedTime = 0
        currentLocationForNavigation.value = null
    }

    //endregion

    //region 搜索

    private val boundsBuildingIdState: MutableState<String?> = mutableStateOf(null)
    override val boundsBuildingId: String?
        get() = boundsBuildingIdState.value

    private val boundsVenueIdState: MutableState<String?> = mutableStateOf(null)
    override val boundsVenueId: String?
        get() = boundsVenueIdState.value

    /**
     * Starts as a pair of empty strings until a category search sets it.
     */
    private val categoryState: MutableState<Pair<String, String>> = mutableStateOf("" to "")
    override val category: Pair<String, String>
        get() = categoryState.value

    /**
     * Sets venue, building and category together from the category route.
     */
    override fun setCategorySearchInfo(route: SearchByCategoryRoute) {
        boundsVenueIdState.value = route.venueId
        boundsBuildingIdState.value = route.buildingId
        categoryState.value = route.category
    }

    /**
     * Sets only the venue, so the building id and category from an earlier category search stay in
     * place.
     */
    override fun setKeywordSearchInfo(route: SearchByKeywordRoute) {
        boundsVenueIdState.value = route.venueId
    }

    //endregion

    //region 实时定位

    override val config: DIConfig
        get() = DropInUISDKImpl.config

    /**
     * Starts at coordinates 0.0,0.0 with null details until setShareLocationRoute supplies the
     * real info.
     */
    private val shareLocationInfoState: MutableState<ShareLocationInfo> =
        mutableStateOf(ShareLocationInfo(0.0, 0.0, null, null, null))
    override val shareLocationInfo: ShareLocationInfo
        get() = shareLocationInfoState.value

    override fun setShareLocationRoute(route: ShareLocationRoute) {
        shareLocationInfoState.value = route.shareLocationInfo
    }

    //endregion

    internal fun cancelShare() {
        _shareState.value = false to ShareState(ShareType.Venue, "")
    }

}
