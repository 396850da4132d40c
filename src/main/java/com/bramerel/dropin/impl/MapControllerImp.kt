/*
 * Connects the screen's Compose state to a Mapbox map and the Bramerel indoor map layered on it,
 * exposing camera moves, markers, route drawing, navigation and map events through IMapController.
 * Construction wires everything: setupBramerelMap registers floor, click, location and follow-mode
 * listeners, then setupMapboxMap hands the map to the positioning provider and creates the symbol
 * and marker managers once the style is available. Listener callbacks publish into private
 * MutableStateFlow and MutableSharedFlow fields, which the public read-only flows expose, by
 * launching coroutines in the lifecycle owner's scope. Route drawing and focusing share one lazily
 * created RoutePainter, and follow mode shares the isMovingCameraForFollowMode flag with the
 * follow-mode listener.
 */
package com.bramerel.dropin.impl

import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.Insets
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.Property.ICON_ANCHOR_BOTTOM
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.api.interfaces.IMapController.PointAnnotation
import com.bramerel.dropin.core.beans.Coordinate
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.beans.LocationInfo
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.location.BramerelNavigationPositioningProvider
import com.bramerel.dropin.core.marker.DropInMarker
import com.bramerel.dropin.core.marker.EventMarker
import com.bramerel.dropin.core.marker.MarkerManager
import com.bramerel.dropin.core.marker.PoiMarker
import com.bramerel.dropin.core.ui.util.getEndRouteIcon
import com.bramerel.dropin.core.ui.util.getStartRouteIcon
import com.bramerel.dropin.core.ui.util.getWaypointRouteIcon
import com.bramerel.dropin.core.utils.BuildingLevelUtil
import com.bramerel.dropin.core.utils.LatLngBoundUtils
import com.bramerel.dropin.core.utils.getBitmap
import com.bramerel.dropin.core.utils.indoorToRoutePoint
import com.bramerel.dropin.core.utils.logD
import com.bramerel.dropin.core.utils.logE
import com.bramerel.dropin.core.utils.logI
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.map.model.BuildingBorderStyle
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.BramerelPointAnnotationOptions
import com.bramerel.map.mapxusmap.api.map.model.Poi
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.map.model.LatLng as MxLatLng
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelPointAnnotation
import com.bramerel.map.mapxusmap.api.services.model.Bbox
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import com.bramerel.map.mapxusmap.overlay.model.RoutePainterResource
import com.bramerel.map.mapxusmap.overlay.navi.RouteShortener
import com.bramerel.map.mapxusmap.overlay.route.RoutePainter
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

/**
 * Controller for Mapbox map
 */
internal class MapControllerImp(
    private val isMovingCameraForFollowMode: MutableState<Boolean>,
    internal val bramerelMap: BramerelMap,
    private val mapboxMap: MapboxMap,
    private val mapView: MapView,
    private val diConfig: DIConfig,
    lifecycleOwner: LifecycleOwner,
) : IMapController {

    /**
     * Every emission and deferred setup step runs in this lifecycle-bound scope, so the work it
     * launches is cancelled when the owner is destroyed.
     */
    private val mapControllerScope = lifecycleOwner.lifecycleScope

    /**
     * Holds the follow-user mode last accepted from the map SDK. The listener in setupBramerelMap
     * writes it, and it is exposed unwrapped below, so callers can write it too.
     */
    private val currentFollowUserModeState = MutableStateFlow(0)
    override val currentFollowUserMode: MutableStateFlow<Int> = currentFollowUserModeState
    /**
     * Null until the positioning provider reports its first location. setFollowUserMode and
     * routeOrigin read its current value.
     */
    private val currentLocationFlow = MutableStateFlow<LocationInfo?>(null)
    override val currentLocation: StateFlow<LocationInfo?> = currentLocationFlow
    /**
     * Created on first use with the road-snap setting. setupBramerelMap initialises it, and
     * setupMapboxMap later gives it the Mapbox map.
     */
    private val positioningProvider by lazy {
        BramerelNavigationPositioningProvider(
            diConfig.roadSnap
        )
    }

    /**
     * Lets the first location that carries a floor id switch the map to that floor, and only that
     * first one. Later floor changes are left to the user.
     */
    private var needToHandleFloorOnce = true

    /* -------------------- marker manager-related variables -------------------- */
    private var mMarkerManager: MarkerManager? = null
    /**
     * Default SharedFlows have no replay and no buffer, so a marker click emitted while no one
     * collects is lost.
     */
    internal val eventFromMarkerClickFlow = MutableSharedFlow<DropInMarker>()
    override val eventFromMarkerClick: MutableSharedFlow<DropInMarker> = eventFromMarkerClickFlow
    internal val poiFromMarkerClickFlow = MutableSharedFlow<PoiMarker>()
    override val poiFromMarkerClick: SharedFlow<PoiMarker> = poiFromMarkerClickFlow

    /**
     * setupBramerelMap must run first because it initialises the positioning provider before
     * setupMapboxMap passes it the Mapbox map.
     */
    init {
        setupBramerelMap(lifecycleOwner)
        setupMapboxMap()
    }

    private fun setupMapboxMap() {
        "setupMapboxMap".logI("MapControllerImp")
        positioningProvider.setMapboxMap(mapboxMap)
        val initialMapBearing = diConfig.initialMapBearing
        // A bearing of exactly 0.0 leaves the camera untouched. Any other value is applied one
        // second after construction.
        if (initialMapBearing != 0.0) mapControllerScope.launch {
            delay(1000)
            mapboxMap.moveCamera(CameraUpdateFactory.bearingTo(initialMapBearing))
        }
        getSymbolManager()
    }

    /**
     * StateFlow drops a value equal to the current one, so collectors see building and floor only
     * when they change.
     */
    private val currentBuildingFlow = MutableStateFlow<IndoorBuilding?>(null)
    override val currentBuilding: StateFlow<IndoorBuilding?> = currentBuildingFlow.asStateFlow()
    private val currentFloorFlow = MutableStateFlow<FloorInfo?>(null)
    override val currentFloor: StateFlow<FloorInfo?> = currentFloorFlow.asStateFlow()
    /**
     * Receives the building id when a map click lands on a building. In that case
     * coordinateFromMapClick gets nothing for the same click.
     */
    private val buildingFromMapClickFlow = MutableSharedFlow<String>()
    override val buildingFromMapClick: SharedFlow<String> = buildingFromMapClickFlow.asSharedFlow()
    /**
     * Shared by indoor POI clicks and permanent symbol clicks. Both emit a string id.
     */
    internal val poiFromMapClickFlow = MutableSharedFlow<String>()
    override val poiFromMapClick: SharedFlow<String> = poiFromMapClickFlow.asSharedFlow()
    private val coordinateFromMapClickFlow = MutableSharedFlow<Coordinate>()
    override val coordinateFromMapClick: SharedFlow<Coordinate> = coordinateFromMapClickFlow.asSharedFlow()

    private var routePainter: RoutePainter? = null
    private var currentBuildingMarker: BramerelPointAnnotation? = null
    internal var shareLocationMarker: BramerelPointAnnotation? = null

    /* -------------------- symbol-related variables -------------------- */
    private var permanentSymbolManager: SymbolManager? = null
    /**
     * Maps a Mapbox symbol id to the PointAnnotation id it was created for. Click handling uses
     * it, and so does the duplicate check in addPermanentPointAnnotations.
     */
    private val permanentSymbolMap = mutableMapOf<Long, String>()
    /**
     * Assigned only inside the getStyle callback, and that happens before permanentSymbolManager
     * is set. addPermanentPointAnnotation checks for the manager before reading this, so it never
     * reads it unassigned.
     */
    private lateinit var style: Style

    private val navigatingState = positioningProvider.isNavigating

    /**
     * Emits a single DirectPoint for whatever lies at the view center, then completes. Whichever
     * listener fires first closes the channel, so a second trySend from the same tap is not
     * delivered.
     */
    override suspend fun getScreenCenterDirectPoint(): Flow<DirectPoint> =
        callbackFlow {
            // A plain map tap yields a point with an empty name and type SelectedLocation.
            // Building, floor and venue ids are null where the tap is outside them.
            val mapClickListener = BramerelMap.OnMapClickedListener { latLng, floorInfo, building, venue ->
                "getScreenCenterDirectPoint from map".logI("MapControllerImp")
                trySend(
                    DirectPoint(
                        "",
                        Coordinate(latLng.latitude, latLng.longitude),
                        building?.buildingId,
                        floorInfo?.id,
                        venue?.id,
                        DirectPoint.Type.SelectedLocation
                    )
                )
                close()
            }
            // A POI tap carries the POI's name, id and floor, but no venue id.
            val poiClickListener = BramerelMap.OnIndoorPoiClickListener { poi ->
                "getScreenCenterDirectPoint from poi".logI("MapControllerImp")
                trySend(
                    DirectPoint(
                        poi.name,
                        Coordinate(poi.latitude, poi.longitude),
                        poi.buildingId,
                        poi.floor,
                        null,
                        DirectPoint.Type.POI,
                        poi.id
                    )
                )
                close()
            }
            "getScreenCenterDirectPoint add one-shot click listeners".logD("MapControllerImp")
            // The listeners are registered before the synthetic tap is dispatched, so they are in
            // place when the map reports it.
            bramerelMap.addOnMapClickedListener(mapClickListener)
            bramerelMap.addOnIndoorPoiClickListener(poiClickListener)
            val centerX = mapView.width / 2.0f
            val centerY = mapView.height / 2.0f
            // simulate a tap at the map center so the click listeners report what lies there
            "getScreenCenterDirectPoint fake click event".logD("MapControllerImp")
            // A synthetic down and up at the view center, 10 ms apart, reads as a tap. The
            // permanent click listeners added in setupBramerelMap also receive it and emit their own
            // building, POI or coordinate events.
            val downTime = SystemClock.uptimeMillis()
            val downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, centerX, centerY, 0)
            val upTime = downTime + 10
            val upEvent = MotionEvent.obtain(upTime, upTime, MotionEvent.ACTION_UP, centerX, centerY, 0)
            mapView.onTouchEvent(downEvent)
            mapView.onTouchEvent(upEvent)
            downEvent.recycle()
            upEvent.recycle()
            // Keeps the flow open until close() or cancellation by the collector. Both listeners
            // are then removed, so each call leaves no listener behind.
            awaitClose {
                bramerelMap.removeOnIndoorPoiClickListener(poiClickListener)
                bramerelMap.removeOnMapClickedListener(mapClickListener)
            }
        }

    /**
     * The log call's Unit result is only a carrier for an expression body. easeCamera re-centres
     * on the point and keeps the current zoom, bearing and tilt.
     */
    override fun moveCameraByLatLng(latLng: LatLng) = "moveCameraByLatLng".logI("MapControllerImp").let {
        mapboxMap.easeCamera(CameraUpdateFactory.newLatLng(latLng))
    }

    /**
     * Keeps the current bearing and tilt and pads the bounds by 0 left, 100 top, 0 right and 400
     * bottom pixels. This leaves the lower part of the screen clear of the fitted area.
     */
    override fun moveCameraByBounds(bounds: LatLngBounds) = "moveCameraByBounds".logI("MapControllerImp").let {
        mapboxMap.easeCamera(
            CameraUpdateFactory.newLatLngBounds(
                bounds,
                mapboxMap.cameraPosition.bearing,
                mapboxMap.cameraPosition.tilt,
                0,
                100,
                0,
                400
            )
        )
    }

    override fun moveToPoi(poi: com.bramerel.dropin.core.data.remote.model.Poi) {
        // The camera zooms in only when it is further out than 16. For example, at zoom 14 it goes
        // to 16, while at zoom 17 it keeps 17 and just re-centres.
        val needAdjustZoomLevel = mapboxMap.cameraPosition.zoom < 16
        ("moveToPoi:" + poi.poiId + " needAdjustZoomLevel:" + needAdjustZoomLevel).logI("MapControllerImp")
        // The POI's floor is selected before the camera moves, so its floor is shown when the
        // camera arrives.
        bramerelMap.selectFloorById(poi.floorId, 0, null)
        mapboxMap.easeCamera(
            if (!needAdjustZoomLevel) CameraUpdateFactory.newLatLng(
                LatLng(
                    poi.location.lat, poi.location.lon
                )
            ) else CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    poi.location.lat, poi.location.lon
                ), 16.0
            )
        )
    }

    /**
     * Does nothing until the style callback in getSymbolManager has created the marker manager.
     * The same applies to updatePointAnnotations.
     */
    override fun updateEventAnnotations(vararg eventMarker: EventMarker) {
        ("updateEventAnnotations count:" + eventMarker.size).logI("MapControllerImp")
        mMarkerManager?.updateEventMarkers(eventMarker.toList())
    }

    override fun updatePointAnnotations(vararg poiMarkers: PoiMarker) {
        ("updatePointAnnotations count:" + poiMarkers.size).logI("MapControllerImp")
        mMarkerManager?.updatePoiMarkers(poiMarkers.toList())
    }

    /**
     * A null center adds nothing. Otherwise the new annotation becomes the one
     * removeBuildingMarker will remove.
     */
    override fun addCurrentBuildingMarker(center: Pair<Double, Double>?) {
        center?.let {
            val (lat, lon) = center
            "addCurrentBuildingMarker lat:${lat} lon:${lon}".logI("MapControllerImp")
            currentBuildingMarker = bramerelMap.addBramerelPointAnnotation(
                BramerelPointAnnotationOptions().setPosition(
                    MxLatLng(lat, lon)
                )
            )
        }
    }

    override fun removeBuildingMarker(): Unit = "removeBuildingMarker".logI("MapControllerImp").let {
        currentBuildingMarker?.let {
            bramerelMap.removeBramerelPointAnnotation(it)
            currentBuildingMarker = null
        }
    }

    /**
     * Removes whichever share-location marker is currently stored. The passed info is not used to
     * choose it.
     */
    override fun removeShareLocationMarker(shareLocationInfo: ShareLocationInfo): Unit = "removeShareLocationMarker".logI("MapControllerImp").let {
        shareLocationMarker?.let {
            bramerelMap.removeBramerelPointAnnotation(it)
            shareLocationMarker = null
        }
    }

    override fun removeRoute(): Unit = "removeRoute".logI("MapControllerImp").let {
        routePainter?.cleanRoute()
    }

    /**
     * Skips any annotation whose id already has a symbol in permanentSymbolMap. Calls made before
     * the symbol manager exists add nothing, because addPermanentPointAnnotation returns early.
     */
    override fun addPermanentPointAnnotations(pointAnnotations: List<PointAnnotation>) {
        ("addPermanentPointAnnotations count:" + pointAnnotations.size).logI("MapControllerImp")
        if (pointAnnotations.isEmpty()) return
        pointAnnotations.forEach {
            val pAnnotation = it
            if (permanentSymbolMap.values.contains(pAnnotation.id)) return@forEach
            addPermanentPointAnnotation(pAnnotation)
        }
    }

    override fun switchFloor(floorId: String) {
        ("switchFloor id:" + floorId).logI("MapControllerImp")
        bramerelMap.selectFloorById(floorId, 0, null)
    }

    override fun switchBuilding(buildingId: String) {
        ("switchBuilding id:" + buildingId).logI("MapControllerImp")
        bramerelMap.selectBuildingById(buildingId, 0, null)
    }

    override fun switchVenue(venueId: String) {
        ("switchVenue id:" + venueId).logI()
        bramerelMap.selectVenueById(venueId, 0, Insets.NONE)
    }

    /**
     * Eases to zoom 18 on the shared location. The marker is placed only once the animation
     * finishes, so a cancelled animation leaves the previous marker, if any, in place.
     */
    override fun focusOnShareLocation(shareLocationInfo: ShareLocationInfo) {
        "focusOnShareLocation".logI("MapControllerImp")
        mapboxMap.easeCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    shareLocationInfo.lat, shareLocationInfo.lon
                ), 18.0
            ), object : MapboxMap.CancelableCallback {
                override fun onCancel() {
                }

                // The old marker is removed before the new one is added, so at most one
                // share-location marker is kept through this path.
                override fun onFinish() {
                    // mark the shared location once the camera has arrived
                    shareLocationMarker?.let { bramerelMap.removeBramerelPointAnnotation(it) }
                    shareLocationMarker = bramerelMap.addBramerelPointAnnotation(
                        BramerelPointAnnotationOptions().setPosition(
                            MxLatLng(shareLocationInfo.lat, shareLocationInfo.lon)
                        )
                    )
                }
            }
        )
    }

    /**
     * The route is painted before the bbox is checked. A missing or empty bbox therefore still
     * shows the route, but the camera does not move and no floor is selected.
     */
    override suspend fun drawRoute(dto: PathDto) {
        "drawRoute".logI("MapControllerImp")
        val routePainter = getRoutePainter()
        routePainter.paintRouteUsingResult(
            dto, dto.indoorPoints, false
        )
        val bbox = dto.bbox
        if (bbox == null || bbox.isEmpty()) {
            "drawRoute: path's bbox error!".logE("MapControllerImp")
            return
        }
        // The bbox array holds longitudes at indexes 0 and 2 and latitudes at 1 and 3, and is
        // turned into north, east, south, west. For example, [114.1, 22.3, 114.2, 22.2] gives
        // north 22.3, east 114.2, south 22.2 and west 114.1.
        val latLngBounds = Bbox(
            maxOf(
                bbox[1], bbox[3]
            ), maxOf(bbox[0], bbox[2]), minOf(bbox[1], bbox[3]), minOf(bbox[0], bbox[2])
        ).let {
            LatLngBoundUtils.convertToMapboxLatLngBounds(
                it
            )
        }
        // Padding is 200 pixels on the left, top and right and 800 at the bottom, so the route
        // sits above the lower part of the screen.
        val c = CameraUpdateFactory.newLatLngBounds(
            latLngBounds, 200, 200, 200, 800
        )
        mapboxMap.animateCamera(c)
        // The painter switches to the floor of the first indoor point that has a floor id. If no
        // point has one, drawing stops here with no floor change.
        val firstPoint = dto.indoorPoints.find { !it.floorId.isNullOrEmpty() } ?: return
        getRoutePainter().changeOnFloorId(firstPoint.floorId!!)
    }

    /**
     * With a non-zero mode and a known location, the camera first eases to the user and the mode
     * is applied afterwards. Otherwise the mode is applied at once.
     */
    override fun setFollowUserMode(mode: Int) {
        ("setFollowUserMode:" + mode).logI("MapControllerImp")
        val location = currentLocation.value
        // Clears the moving flag before setting the SDK mode. The follow-mode listener then
        // handles the change the SDK reports for this mode instead of ignoring it.
        val setMode = {
            isMovingCameraForFollowMode.value = false
            bramerelMap.followUserMode = mode
        }
        // While the flag is true, the follow-mode listener ignores SDK mode changes, so mode
        // events caused by the camera move do not reach currentFollowUserModeState.
        if (mode != 0 && location != null) {
            isMovingCameraForFollowMode.value = true
            //only move camera when follow mode is not none
            val cameraUpdate =
                CameraUpdateFactory.newLatLngPadding(LatLng(location.latitude, location.longitude), 0.0, 0.0, 0.0, 0.0)
            // The mode is applied on cancel as well as on finish, so an interrupted ease still
            // leaves the requested mode set and the flag cleared.
            mapboxMap.easeCamera(cameraUpdate, object : MapboxMap.CancelableCallback {
                override fun onCancel() {
                    setMode()
                }

                override fun onFinish() {
                    setMode()
                }
            })
        } else {
            setMode()
        }
    }

    /**
     * Maps a navigation-card index onto route paragraphs and animates the camera to fit the card's
     * paragraph and its neighbours.
     */
    override suspend fun focusOnRoute(
        navigationCardIndex: Int, floorId: String?
    ) {
        ("focusOnRoute index:" + navigationCardIndex).logI("MapControllerImp")
        ("focusOnRoute floorId:" + floorId).logI("MapControllerImp")
        val routePainter = getRoutePainter()
        val keys = routePainter.painterPathDto.keys

        // Pairs each key with its position in the full key list, so a card index can be translated
        // back to a path index. First and last keys are always kept.
        val filteredPath = keys.mapIndexed { i, it -> i to it }.filter {
            when (it.first) {
                //including first and last point
                0, keys.lastIndex -> true
                //hide outdoor card and point in intermediate position
                else -> {
                    val tag = it.second
                    !tag.contains("outdoor") && !tag.contains("Waypoint-")
                }
            }
        }
        // For example, keys [start, outdoor-1, indoor-A, Waypoint-1, indoor-B, end] filter to
        // indexes 0, 2, 4 and 5. Card 1 is then path index 2, indoor-A, and the focus keys become
        // [outdoor-1, indoor-A, Waypoint-1]. An index past the filtered list returns without
        // moving the camera.
        val mid = filteredPath.getOrNull(navigationCardIndex)
            ?: return//get this number in filtered navigation cards now
        val midIndex = mid.first // corresponding index in default path
        val midTag = mid.second // corresponding tag in default path
        //edge case handling
        val keysToFocus = when {
            //when the path has fewer than two paragraphs
            keys.size < 2 -> listOf(midTag)
            //when the card is the start card
            midIndex == 0 -> listOf(midTag, keys[1])
            //when the card is the end card
            midIndex == keys.lastIndex -> listOf(keys[keys.lastIndex - 1], midTag)
            //3 or more cards
            keys.size > 2 -> {
                listOf(
                    keys[midIndex - 1], midTag, keys[midIndex + 1]
                )
            }

            else -> listOf(midTag)
        }
        val routePainter1 = getRoutePainter()
        keysToFocus.forEach { it.logD("MapControllerImp") }
        // The camera fits the collected paragraph points with 80 pixels on every side, and then
        // switches to floorId if one was given.
        routePainter1.focusOnRoute(keysToFocus, Insets.of(80, 80, 80, 80), midTag, floorId)
    }

    /**
     * Navigation state lives in the positioning provider. isNavigating below reads its
     * isNavigating value at the moment of the call.
     */
    override fun startNavigation(pathDto: PathDto, changeListener: RouteShortener.OnPathChangeListener?, driftsListener: () -> Unit) =
        positioningProvider.startNavigation(pathDto, changeListener, driftsListener)

    override fun endNavigation() = positioningProvider.endNavigation()
    override val isNavigating: Boolean
        get() = navigatingState.value

    /**
     * Null when no location has been reported yet. Otherwise the current location is converted
     * with indoorToRoutePoint.
     */
    override val routeOrigin: RoutePlanningPoint?
        get() = currentLocation.value?.let {
            it.indoorToRoutePoint()
        }

    private fun getApplication(): Context = BramerelMapContext.getContext().applicationContext

    /**
     * Creates the painter once, configures its colours and icons from diConfig, and caches it.
     * Every later call returns the same instance, so focusOnRoute reads the paths drawn by
     * drawRoute.
     */
    private suspend fun getRoutePainter(): RoutePainter {
        if (routePainter != null) {
            return routePainter!!
        } else {
            return RoutePainter(
                getApplication(), mapboxMap, bramerelMap
            ).also {
                it.setRoutePainterResource(
                    RoutePainterResource(
                        indoorLineColor = diConfig.colors.routeIndoorLineColor.toArgb(), //指定routePainter室内线路颜色
                        outdoorLineColor = diConfig.colors.routeOutdoorLineColor.toArgb(), //指定routePainter室外线路颜色
                        dashLineColor = diConfig.colors.routeDashLineColor.toArgb(), //指定routePainter虚线线路颜色
                        startIcon = getStartRouteIcon(diConfig.materialPath), //指定routePainter起点图标
                        endIcon = getEndRouteIcon(diConfig.materialPath), //指定routePainter终点图标
                        startEndIconSize = RoutePainterResource().startEndIconSize * 0.75F, //指定routePainter起点终点图标大小
                        waypointIcon = getWaypointRouteIcon(
                        ), //指定routePainter途经点图标
                    )
                )
                routePainter = it
            }
        }

    }

    /**
     * The image is registered in the style under the annotation's hashCode, and the symbol
     * references that same id. Annotations with equal hash codes share one image id.
     */
    private fun addPermanentPointAnnotation(pointAnnotation: PointAnnotation) {
        if (permanentSymbolManager == null) {
            return
        }
        // The symbol is created in the launched coroutine, so permanentSymbolMap gains the entry
        // only after this function has returned.
        mapControllerScope.launch {
            val currentStyle = style
            val imageId = pointAnnotation.hashCode().toString()
            val bitmap = pointAnnotation.getBitmap(getApplication())
            currentStyle.addImage(imageId, bitmap)
            permanentSymbolManager!!.create(
                SymbolOptions().withLatLng(
                    LatLng(
                        pointAnnotation.latLng.latitude, pointAnnotation.latLng.longitude
                    )
                ).withIconImage(pointAnnotation.hashCode().toString())
                    .withIconAnchor(ICON_ANCHOR_BOTTOM)
            ).also {
                // Records which annotation id a tap on this symbol should report through
                // poiFromMapClickFlow.
                permanentSymbolMap[it.id] = pointAnnotation.id
            }
        }
    }

    /* -------------------- symbol-related methods -------------------- */
    private fun getSymbolManager() {
        // The Bramerel SDK exposes its annotation layer id only through an annotation. So a
        // throwaway annotation at 0,0 is added to read the id and is removed immediately.
        mapControllerScope.launch {
            val bramerelPointAnnotation = bramerelMap.addBramerelPointAnnotation(
                BramerelPointAnnotationOptions().setPosition(MxLatLng(0.0, 0.0))
            )
            val bramerelPointAnnotationLayerId = bramerelPointAnnotation.bramerelPointAnnotationLayerId
            //only used to get the layer id
            bramerelMap.removeBramerelPointAnnotation(bramerelPointAnnotation)
            // The symbol manager and the marker manager are created only when the style is
            // available. Until then, permanent annotations and marker updates have no effect.
            mapboxMap.getStyle {
                style = it
                val layer = style.getLayer(bramerelPointAnnotationLayerId)
                //let the symbols of this layer take part in collision detection
                layer?.setProperties(PropertyFactory.iconIgnorePlacement(false))
                // The fourth argument is the annotation plugin's below-layer id, so the permanent
                // symbols are drawn beneath the Bramerel annotation layer.
                permanentSymbolManager = SymbolManager(mapView, mapboxMap, style, bramerelPointAnnotationLayerId).also { symbolManager ->
                    symbolManager.iconIgnorePlacement = false
                    symbolManager.iconAllowOverlap = true
                    symbolManager.textIgnorePlacement = false
                    symbolManager.textAllowOverlap = true
                    // Only taps on symbols listed in permanentSymbolMap emit an id. Returning true
                    // marks the symbol click as handled.
                    symbolManager.addClickListener(OnSymbolClickListener { symbol ->
                        permanentSymbolMap[symbol.id]?.let {
                            mapControllerScope.launch {
                                poiFromMapClickFlow.emit(it)
                            }
                        }
                        true
                    })
                }
                //init marker manager
                mMarkerManager = MarkerManager(
                    mapboxMap, mapView, style, mapControllerScope
                ) { produceMarkerClickEvent(it) }
            }
        }
    }

    //setup bramerel map listeners
    private fun setupBramerelMap(lifecycleOwner: LifecycleOwner) {
        "setupBramerelMap".logI("MapControllerImp")
        bramerelMap.bramerelUiSettings.setBuildingSelectorEnabled(false) // disable building selector
        bramerelMap.bramerelUiSettings.setSelectorEnabled(false) // disable floor selector
        bramerelMap.bramerelUiSettings.setCollapseCopyright(true)
        bramerelMap.bramerelUiSettings.setSelectedBuildingBorderStyle(
            BuildingBorderStyle(
                fillOpacity = Expression.literal(
                    if (GlobalContext.get().get<DIConfig>().showSelectedBuildingBorder) 1.0f else 0.0f
                ),
            )
        )

        // Maps the configured floor-select scope onto the integer mode the Bramerel map expects.
        val mode = when (diConfig.floorSelect) {
            DIConfig.FloorSelect.Building -> 102
            DIConfig.FloorSelect.Venue -> 101
        }
        bramerelMap.setFloorSwitchMode(mode)
        bramerelMap.followUserMode = 0//init this variable

        bramerelMap.addOnFloorChangedListener { venue: Venue?, indoorBuilding: IndoorBuilding?, floorInfo: FloorInfo? ->
            onFloorChange(
                venue, indoorBuilding, floorInfo
            )
        }
        bramerelMap.addOnIndoorPoiClickListener {
            producePoiFromMapClick(poi = it)
        }

        // A click inside a building emits only the building id. launch always returns a Job, so
        // the early return is always taken, and only clicks outside buildings emit a coordinate.
        bramerelMap.addOnMapClickedListener { latLng, floor: FloorInfo?, building: IndoorBuilding?, venue: Venue? ->
            "onMapClick: ${latLng} floorName:${floor?.code} building:${building?.buildingId} venue${venue?.id}".logI(
                "MapControllerImp"
            )
            building?.let {
                val buildingId = it.buildingId
                val job = produceBuildingFromMapClick(buildingId)
                if (job != null) return@addOnMapClickedListener
            }
            produceCoordinateFromMapClick(latLng)
        }
        // The provider is initialised here, before setLocationProvider below hands it to the map.
        positioningProvider.init(getApplication(), lifecycleOwner)
        positioningProvider.setLocationChangedListener(object : BramerelNavigationPositioningProvider.LocationChangeListener {
            override fun onLocationChanged(location: LocationInfo) {
                "onLocationChange ${location}".logI("MapControllerImp")
                currentLocationFlow.update { location }
                // Only the first location that has a floor id switches the floor. Locations
                // without a floor id leave the one-time switch pending.
                if (needToHandleFloorOnce) {
                    location.floorInfo?.id?.let {
                        //means there is floor id
                        switchFloor(it)
                        needToHandleFloorOnce = false
                    }
                }
            }
        })
        //use initialzed positioning provider
        bramerelMap.setLocationProvider(positioningProvider)
        // Mirrors SDK follow-mode changes into currentFollowUserModeState, except while
        // setFollowUserMode is moving the camera. It also writes only when the stored value
        // differs from the SDK's current mode.
        bramerelMap.addOnFollowUserModeChangedListener {
            "onFollowModeChanged:${it}".logI("MapControllerImp")
            if (isMovingCameraForFollowMode.value) return@addOnFollowUserModeChangedListener
            else if (currentFollowUserModeState.value != bramerelMap.followUserMode)//last is not same with sdk currentmode
                currentFollowUserModeState.value = it
        }
        //camera move
        diConfig.restrictBounds?.let { bounds ->
            setRestrictBounds(bounds.toLatLngBounds())
        }
    }

    /**
     * Limits the camera target to the bounds. It also sets the minimum zoom to the level
     * BuildingLevelUtil derives from the same box, in north, east, south, west order.
     */
    private fun setRestrictBounds(bounds: LatLngBounds) {
        mapControllerScope.launch {
            //set mapbox max bounds
            mapboxMap.setLatLngBoundsForCameraTarget(bounds)
            val zoomLevel = BuildingLevelUtil.getLevelByBBox(
                Bbox(
                    bounds.latNorth, bounds.lonEast, bounds.latSouth, bounds.lonWest
                )
            )
            "setRestrictBounds zoomLevel:${zoomLevel}".logI("MapControllerImp")
            mapboxMap.setMinZoomPreference(zoomLevel)
        }
    }

    /**
     * Building and floor are published in separate coroutines. StateFlow.emit does not suspend, so
     * each launch only hands the value over.
     */
    private fun onFloorChange(venue: Venue?, building: IndoorBuilding?, floorInfo: FloorInfo?) {
        mapControllerScope.launch { currentBuildingFlow.emit(building) }
        mapControllerScope.launch { currentFloorFlow.emit(floorInfo) }
    }

    /**
     * Returns the launched Job so the map-click listener can tell that a building id was
     * published.
     */
    private fun produceBuildingFromMapClick(buildingId: String): Job {
        return mapControllerScope.launch {
            buildingFromMapClickFlow.emit(buildingId)
        }
    }

    private fun produceCoordinateFromMapClick(latLng: MxLatLng): Job {
        return mapControllerScope.launch {
            coordinateFromMapClickFlow.emit(Coordinate(latLng.latitude, latLng.longitude))
        }
    }

    private fun producePoiFromMapClick(poi: Poi): Job {
        return mapControllerScope.launch {
            poiFromMapClickFlow.emit(poi.id)
        }
    }

    /**
     * PoiMarker clicks go to poiFromMarkerClick, and every other DropInMarker goes to
     * eventFromMarkerClick.
     */
    internal fun produceMarkerClickEvent(markerEventFromPoiMarker: DropInMarker) {
        mapControllerScope.launch {
            when (markerEventFromPoiMarker) {
                is PoiMarker -> poiFromMarkerClickFlow.emit(markerEventFromPoiMarker)
                else -> eventFromMarkerClickFlow.emit(markerEventFromPoiMarker)
            }
        }
    }

    /**
     * Gathers all points of the named paragraphs that exist and are non-empty, builds bounds
     * around them, and animates the camera to those bounds with the given padding.
     */
    private fun RoutePainter.focusOnRoute(
        keys: List<String>, edgePadding: Insets?, focusFloor: String, floorId: String?
    ) {
        val points = mutableListOf<LatLng>()
        keys.forEach { key ->
            painterPathDto.paragraphs[key]?.points?.takeIf { it.isNotEmpty() }?.let { points.addAll(it) }
        }
        // bounds need at least two points
        if (points.size < 2) {
            // A single point is duplicated so LatLngBounds.Builder gets the two points it
            // requires.
            points.add(points.first())
        }
        val bounds = LatLngBounds.Builder().includes(points).build()
        val cancelableCallback = object : MapboxMap.CancelableCallback {
            override fun onCancel() {
            }

            // The floor is switched only after the camera finishes, so the floor change does not
            // interrupt the animation. A cancelled animation leaves the floor unchanged.
            override fun onFinish() {
                floorId?.let { this@MapControllerImp.switchFloor(it) }
            }
        }
        // A null padding falls back to 10 pixels on each side.
        val padding = edgePadding ?: Insets.of(10, 10, 10, 10)
        this@MapControllerImp.mapboxMap.animateCamera(
            CameraUpdateFactory.newLatLngBounds(bounds, padding.left, padding.top, padding.right, padding.bottom),
            cancelableCallback
        )
    }
}
