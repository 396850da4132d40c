/*
 * Plans a route from a start point through optional waypoints to a destination, and publishes the
 * result as UI state. setUp must run first: it stores the NavigationThings, both endpoints, the
 * map controller and the building flags, then converts the points and calls planRoute. For public
 * transport, planRoute only builds a web directions URL. Otherwise it fills null points with the
 * map controller's route origin and sends a RoutePlanning request with this view model as
 * listener. onGetRoutePlanningResult clips the first returned path at building boundaries and
 * emits it, while failures clear the routes. The change, delete and swap methods forward edits to
 * NavigationThings.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.R
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.constant.generateGoogleMapDirectionFullUrl
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.beans.Coordinate
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.beans.toRoutePoint
import com.bramerel.dropin.core.viewmodel.core.NavigationThings
import com.bramerel.map.mapxusmap.api.services.RoutePlanning
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningQueryRequest
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Locale
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * RoutePlanner ViewModel
 *
 */
class RoutePlannerViewModel(application: Application) : BaseViewModel(application),
    RoutePlanning.RoutePlanningResultListener {

    /**
     * Holds the first path of the latest successful result, after handleBuildingSituation has
     * clipped it.
     */
    private var currentPathDto: PathDto? = null

    /**
     * Routes are emptied when planning starts or fails. The whole state is reset to defaults on a
     * vehicle change or a public-transport plan.
     */
    private val _state = MutableStateFlow(RoutePlannerUIState())
    val state: StateFlow<RoutePlannerUIState> = _state

    /**
     * Assigned only in setUp; changeVehicle, swap and planRoute's location fallback throw if they
     * run before it.
     */
    lateinit var navigationThings: NavigationThings

    /**
     * Kept from setUp so that swap can reverse the two endpoints.
     */
    private var startPoint: DirectPoint? = null
    private var desPoint: DirectPoint? = null
    private var startBuildingId: String? = null
    private var desBuildingId: String? = null
    /**
     * Set in setUp from the DirectPoint types; they decide which ends of a returned path
     * handleBuildingSituation trims.
     */
    private var isToBuilding = false
    private var isFromBuilding = false

    /**
     * Any mode other than PUBLIC_TRANSPORT throws. A null point stays null when passed to the URL
     * builder, and other points have their lat and lon converted to a Coordinate.
     */
    private fun generateGoWebNavigation(
        startRoutePoint: RoutePlanningPoint?,
        desRoutePoint: RoutePlanningPoint?,
        mode: DIConfig.NavigationMode
    ): String? {
        if (mode.mode != DIConfig.NavigationMode.Mode.PUBLIC_TRANSPORT) {
            throw IllegalArgumentException("only public trans can redirect to web!")
        }

        val startPoint = startRoutePoint?.let {
            Coordinate(it.lat.toDouble(), it.lon.toDouble())
        }
        val desPoint = desRoutePoint?.let {
            Coordinate(it.lat.toDouble(), it.lon.toDouble())
        }

        return generateGoogleMapDirectionFullUrl(
            startPoint,
            desPoint
        )
    }

    /**
     * Points are ordered start, waypoints, destination. Modes without a mapped vehicle send an
     * empty string.
     */
    private fun generateRequest(
        startRoutePoint: RoutePlanningPoint?,
        desRoutePoint: RoutePlanningPoint?,
        wayPoints: List<RoutePlanningPoint>,
        mode: DIConfig.NavigationMode
    ): RoutePlanningQueryRequest {

        val pointList = buildList {
            add(startRoutePoint)
            addAll(wayPoints)
            add(desRoutePoint)
        }

        val request = RoutePlanningQueryRequest(pointList)
        val vehicle = when (mode.mode) {
            DIConfig.NavigationMode.Mode.FOOT -> "foot"
            DIConfig.NavigationMode.Mode.WHEELCHAIR -> "wheelchair"
            DIConfig.NavigationMode.Mode.ESCALATOR -> "escalator"
            else -> ""
        }

        request.vehicle = vehicle
        // Examples: zh_CN gives "zh-Hans", zh_TW gives "zh-Hant", and fr_FR gives "fr".
        request.locale = if (Locale.getDefault().language == "zh") {
            if (Locale.getDefault().country == "CN")
                "zh-Hans"
            else
                "zh-Hant"
        } else {
            Locale.getDefault().language
        }

        return request
    }

    /**
     * Set to the start point's floorId just before each request, then copied into the Routes on
     * success.
     */
    private var selectedInfo: String? = null

    /*
        handle interval points, should clip the path if has more than one building involved.
     */
    private fun handleBuildingSituation(path: PathDto): PathDto {
        // Trace for arriving at a building: with indoorPoints p0..p5, if the first instruction in
        // the destination building starts at p3, startIndex is 3. The points are cut to p0..p3 and
        // the instructions end at that instruction. An instruction with no indoor points gives
        // indexOf(null), so nothing is trimmed.
        if (isToBuilding) { // vehicle arrive at building
            val buildingArriveInstruction = path.instructions.firstOrNull {
                it.buildingId == desBuildingId
            }
            buildingArriveInstruction?.let {
                val startIndex = path.indoorPoints.indexOf(it.indoorPoints.firstOrNull())
                // startIndex is found in indoorPoints; the instruction list is cut at the arrival
                // instruction itself, so both lists end at the same position.
                if (startIndex >= 0 && startIndex <= path.indoorPoints.lastIndex) {
                    path.indoorPoints = path.indoorPoints.subList(0, startIndex + 1)
                    val instructions = path.instructions.subList(0, path.instructions.indexOf(it) + 1).toMutableList()
                    // The instruction is taken off and put back after editing. Its interval
                    // collapses to its start, and sign 4 turns it into the finish step.
                    val arriveFinal = instructions.removeLast()

                    arriveFinal.interval = arrayOf(arriveFinal.interval[0], arriveFinal.interval[0])
                    arriveFinal.sign = 4 // finish sign

                    instructions.add(arriveFinal)
                    path.instructions = instructions
                }
            }
        }

        // Uses the last instruction in the start building. With p0..p5 and a match at p2, the
        // points become p3..p5, and the instructions run from the matched one to the end.
        if (isFromBuilding) {
            val buildingArriveInstruction = path.instructions.lastOrNull {
                it.buildingId == startBuildingId
            }
            buildingArriveInstruction?.let {
                val startIndex = path.indoorPoints.indexOf(it.indoorPoints.firstOrNull())
                if (startIndex >= 0 && startIndex <= path.indoorPoints.lastIndex) {
                    path.indoorPoints = path.indoorPoints.subList(startIndex + 1, path.indoorPoints.size)
                    path.instructions = path.instructions.subList(path.instructions.indexOf(it), path.instructions.size).toMutableList()
                }
            }
        }

        return path
    }

    /**
     * Checked in order: a nonzero status reports the error text, a missing response or an empty
     * path list reports the destination as unreachable, and a zero distance fails with no message.
     */
    override fun onGetRoutePlanningResult(routePlanningResult: RoutePlanningResult) {
        if (routePlanningResult.status != 0) {
            onPlanFail(routePlanningResult.error.toString())
            return
        }
        if (routePlanningResult.routeResponseDto == null) {
            onPlanFail("Can not reach the destination!")
            return
        }
        val paths = routePlanningResult.routeResponseDto.paths.firstOrNull()
        if (paths == null) {
            onPlanFail("Can not reach the destination!")
            return
        }

        if (paths.distance == 0.0) {
            onPlanFail(null)
            return
        }

        // handleBuildingSituation mutates paths in place, so the Routes below carry the clipped
        // lists. Time and distance stay as returned. For example, a time of 90000 ms becomes a
        // 90-second duration.
        currentPathDto = handleBuildingSituation(path = paths)
        sendNotLoading()

        _state.update {
            val floorId = selectedInfo
            val toDuration = paths.time.toLong().toDuration(DurationUnit.MILLISECONDS)
            val totalDistance = paths.distance.toDouble()
            it.copy(
                routes = listOf(
                    RoutePlannerUIState.Routes(
                        path = paths,
                        selectedInfo = floorId,
                        duration = toDuration,
                        distance = totalDistance
                    )
                )
            )
        }
    }

    /**
     * Hides the loading state with the given message, which may be null, and drops any shown
     * routes.
     */
    private fun onPlanFail(msg: String?) {
        sendNotLoading(msg)
        _state.update {
            it.copy(
                routes = emptyList(),
            )
        }
    }

    /**
     * A null start, destination or waypoint means the device's location should be used for it.
     */
    private fun planRoute(
        start: RoutePlanningPoint?,
        des: RoutePlanningPoint?,
        wayPoints: List<RoutePlanningPoint?>,
        vehicle: DIConfig.NavigationMode
    ) {
        // Loading starts and old routes are cleared before the coroutine runs, so the UI never
        // shows a stale route while waiting.
        sendLoading()
        _state.update {
            it.copy(
                routes = emptyList(),
            )
        }

        viewModelScope.launch {

            // A null endpoint falls back to the route origin, which may itself be null. The state
            // is replaced whole, keeping only the URL.
            if (vehicle.mode == DIConfig.NavigationMode.Mode.PUBLIC_TRANSPORT) {
                val routeOrigin = mapController?.routeOrigin
                val google = generateGoWebNavigation(
                    start ?: routeOrigin, des ?: routeOrigin, vehicle
                )
                sendNotLoading()
                _state.update {
                    RoutePlannerUIState(goWebNavigationUrl = google)
                }
                return@launch
            }

            val startRoutePoint: RoutePlanningPoint
            val desRoutePoint: RoutePlanningPoint
            val wayPointsList: List<RoutePlanningPoint>

            // When every point is present, no location wait is needed.
            if (start != null && des != null && !wayPoints.any { it == null }) {
                startRoutePoint = start
                desRoutePoint = des
                wayPointsList = wayPoints.filterNotNull()
            } else {
                // wait for the current location to fill in the missing points
                val currentPoint = withTimeoutOrNull(10 * 1000L) {
                    var myPoint = mapController?.routeOrigin
                    while (myPoint == null) {
                        delay(1000L)
                        myPoint = mapController?.routeOrigin
                    }
                    myPoint
                }

                if (currentPoint == null) {
                    sendNotLoading(getString(R.string.location_failure))
                    return@launch
                }

                navigationThings.markCurrentLocation(currentPoint)

                // A missing start uses the current location, but the destination must then be
                // present, or error throws inside the coroutine. With a start given, a missing
                // destination and any null waypoints become the current location.
                if (start == null) {
                    startRoutePoint = currentPoint
                    desRoutePoint = des ?: error("Required value was null.")
                } else {
                    startRoutePoint = start
                    desRoutePoint = des ?: currentPoint
                }
                wayPointsList = wayPoints.map {
                    it ?: currentPoint
                }
            }

            // A new planner is made per request, and its listener is set before route so that the
            // result reaches onGetRoutePlanningResult.
            val routePlanning = RoutePlanning.newInstance()
            routePlanning.setRoutePlanningListener(this@RoutePlannerViewModel)
            selectedInfo = startRoutePoint.floorId
            routePlanning.route(
                generateRequest(
                startRoutePoint, desRoutePoint, wayPointsList, vehicle
            ))
        }
    }

    /**
     * Only switches the search mode; choosing the new point and replanning happen through
     * NavigationThings.
     */
    fun changeFrom(navigationThings: NavigationThings) {
        navigationThings.changeSearchType(NavigationThings.SearchType.ChangeStart)
    }

    fun changeTo(navigationThings: NavigationThings) {
        navigationThings.changeSearchType(NavigationThings.SearchType.ChangeDes)
    }

    /**
     * Picking the current vehicle again does nothing. Otherwise the state resets and loading shows
     * before NavigationThings takes the new mode.
     */
    fun changeVehicle(vehicle: DIConfig.NavigationMode) {
        if (navigationThings.vehicle == vehicle) return
        sendLoading()
        _state.update {
            RoutePlannerUIState()
        }
        navigationThings.changeVehicle(vehicle)
    }

    fun changeWayPoint(navigationThings: NavigationThings, index: Int) {
        navigationThings.changeSearchType(NavigationThings.SearchType.ChangeWayPoint(index))
    }

    /**
     * The last waypoint is read before it is deleted, then produced as the new destination under
     * ChangeDes. An empty waypoint list makes last() throw.
     */
    fun deleteDes(navigationThings: NavigationThings) {
        val wayPoints = navigationThings.wayPoints
        val last = wayPoints.last()
        navigationThings.deleteWayPoint(wayPoints.lastIndex)
        navigationThings.changeSearchType(NavigationThings.SearchType.ChangeDes)
        navigationThings.produceRoutePoint(last)
    }

    fun deleteWayPoint(navigationThings: NavigationThings, index: Int) {
        navigationThings.deleteWayPoint(index)
    }

    /**
     * Both endpoints are read first, then each is produced under the opposite search type, so
     * start becomes the old destination and vice versa.
     */
    fun swap() {
        val des = desPoint
        val from = startPoint

        navigationThings.changeSearchType(NavigationThings.SearchType.ChangeStart)
        navigationThings.produceRoutePoint(des)
        navigationThings.changeSearchType(NavigationThings.SearchType.ChangeDes)
        navigationThings.produceRoutePoint(from)
    }

    /**
     * NavigationThings and the map controller are stored before planRoute, which reads both.
     * Building flags come from each endpoint's DirectPoint type.
     */
    internal fun setUp(
        startPoint: DirectPoint?,
        desPoint: DirectPoint?,
        wayPoints: List<DirectPoint?>,
        vehicle: DIConfig.NavigationMode,
        mapController: IMapController,
        navigationThings: NavigationThings
    ) {
        this.navigationThings = navigationThings
        this.startPoint = startPoint
        this.desPoint = desPoint
        setTheMapController(mapController)

        desBuildingId = desPoint?.buildingId
        startBuildingId = startPoint?.buildingId
        isToBuilding = desPoint?.type == DirectPoint.Type.Building
        isFromBuilding = startPoint?.type == DirectPoint.Type.Building

        val start = startPoint?.toRoutePoint()
        val des = desPoint?.toRoutePoint()
        val wayPtList = wayPoints.map {
            it?.toRoutePoint()
        }

        planRoute(start, des, wayPtList, vehicle)
    }
}
