/*
 * Turns a route plan into a list of navigation steps for a paged UI and keeps the UI state in step
 * as the route changes during navigation. setup stores the destination and waypoint names,
 * converts the path under a mutex (toSteps, then toStep for each instruction, then optimizeSteps),
 * records page ranges with splitRouteRange, publishes the steps, and then starts navigation with
 * this view model as the path-change listener. onPathChange converts each new path and moves the
 * done and user indexes forward by how many steps shorter the route has become.
 * forecastActualInstructionIndex maps a UI page to its range index and step.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import android.util.Range
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.R
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.data.remote.repository.BuildingRepository
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.dropin.core.utils.logD
import com.bramerel.dropin.core.viewmodel.RouteStartUIState.Step
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.overlay.navi.RouteShortener
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.max

class RouteStartViewModel(
    app: Application,
    private val buildingRepository: BuildingRepository
) : BaseViewModel(app),
    RouteShortener.OnPathChangeListener {

    private val _state = MutableStateFlow(RouteStartUIState())
    val state: StateFlow<RouteStartUIState> = _state
    /**
     * Indexed by wayPointCounting, so it needs an entry for every sign-5 instruction in the path.
     */
    private lateinit var wayPointNames: List<String>
    private lateinit var desName: String
    /**
     * Reset at the start of each conversion and incremented once per sign-5 instruction; it picks
     * both the waypoint icon and the waypoint name.
     */
    private var wayPointCounting: Int = 0
    /**
     * setup and onPathChange each launch a conversion that resets and advances wayPointCounting
     * across a suspending repository call, so conversions are run one at a time.
     */
    private val conversionMutex = Mutex()

    /**
     * A waypoint farther than this from the current location gets an extra heading step placed
     * before it.
     */
    private val arrivedRadius = 5.0
    /**
     * One range of step indices per page; forecastActualInstructionIndex searches it in order.
     */
    private val routeRangeList = mutableListOf<Range<Int>>()


    init {
        // Cleared again by presetUIDone.
        sendLoading()
    }


    /**
     * Reuses the waypoint step's location, floor, building and distance, so the heading step
     * points at the same place with a different icon and text.
     */
    private fun buildHeadingStep(step: Step, wayPoint: WayPoint): Step {
        val iconRes = R.drawable.icon_heading_to_end
        val text =  getApplication<Application>().resources.getString(
            R.string.heading_to, wayPoint.name)

        return Step(
            iconRes,
            text,
            step.buildingName,
            step.latLng,
            step.desName,
            step.floorId,
            step.venueId,
            step.buildingId, true,
            false,
            wayPoint = wayPoint,
            waypointDistance = step.waypointDistance
        )
    }

    /**
     * Returns null outside the list, e.g. page -1 or a page equal to the list size.
     */
    private fun getRouteStepInfo(targetPage: Int): Step? {
       val stepList =  state.value.stepList
        return if (targetPage >=0 && targetPage < stepList.size) {
            stepList[targetPage]
        } else {
            null
        }
    }

    // Only instructions with these signs become steps
    private fun needToShow(instruction: InstructionDto): Boolean {
        return listOf(5, 4, 100, -100, 200, -200, 300).contains(instruction.sign)
    }

    /**
     * Example: a waypoint step with distance 12.0 becomes [heading, waypoint]. A NaN distance
     * fails the comparison, so no heading step is added when the location is unknown.
     */
    private fun optimizeSteps(steps: List<Step>): List<Step> {
        val newSteps = mutableListOf<Step>()
        for (index in steps.indices){
            val step = steps[index]
            if (step.isWaypoint && step.wayPoint != null && step.waypointDistance > arrivedRadius){
                newSteps.add(buildHeadingStep(step, step.wayPoint))
            }
            newSteps.add(step)
        }
        return newSteps
    }

    /**
     * Example: [normal, heading, waypoint, normal] gives ranges (0,0), (1,2), (3,3), because a
     * waypoint's range starts at the index before it, which covers its heading step. A waypoint at
     * index 0 gets Range(-1, 0).
     */
    private fun splitRouteRange(steps: List<Step>) {
        var start = -1
        var count: Int =  0

        for (index in steps.indices) {
            if (!steps[index].isHeadingWayPoint){
                if (steps[index].isWaypoint){
                    routeRangeList.add(count, Range(start, index))
                    count++
                    continue
                }
                routeRangeList.add(count, Range(index, index))
                count++
            }
            start = index

        }
    }


    /**
     * Passing this registers onPathChange for route updates; the trailing callback does nothing.
     */
    private fun startNavigation(pathDto: PathDto) {
        mapController?.startNavigation(pathDto, this, fun() {

        })
    }


    private suspend fun toStep(pair: Pair<InstructionDto, LatLng>): Step {

        val buildingId = pair.first.buildingId
        val venueId = pair.first.venueId
        val floorId = pair.first.floorId

        // The building name stays empty when the instruction has no building id or the lookup
        // fails.
        val buildingDetail = buildingId?.let {
            buildingRepository.getBuildingDetailById(it)
                .getOrNull()
        }

        var buildingName = buildingDetail?.let { it.getNameWithLocale() } ?: ""


        var iconRes = 0
        var mainText = ""
        var isWayPoint = false
        var wayPoint: WayPoint? = null
        var waypointDistance = Double.NaN
        when (pair.first.sign) {
            300 -> {
                iconRes = R.drawable.icon_leave_and_enter
                mainText = pair.first.text
            }

            5 -> {
                val context = getApplication<Application>()

                // The first two waypoints get numbered icons, and every later one shares the
                // third.
                iconRes =  when (wayPointCounting) {
                    0 ->  R.drawable.icon_waypoint_1
                    1 ->  R.drawable.icon_waypoint_2
                    else ->  R.drawable.icon_waypoint_3
                }
                mainText = context.getString(R.string.arrived_at_destination, wayPointNames[wayPointCounting])
                val mapController = this.mapController

                // With no current location the distance stays NaN.
                val start = mapController?.currentLocation?.value?.let { LatLng(it.latitude, it.longitude) }
                buildingName = StringBuffer("${pair.first.floor}, ${buildingName}").toString()
                val name = wayPointNames[wayPointCounting]
                wayPoint = WayPoint(wayPointCounting, name, pair.second)
                waypointDistance = start?.distanceTo(pair.second) ?: Double.NaN
                wayPointCounting++
                isWayPoint = true
            }

            4 -> {
                iconRes = R.drawable.icon_heading_to_end
                mainText =  getApplication<Application>().getString(
                    R.string.heading_to, desName)
                buildingName = StringBuffer("${pair.first.floor}, ${buildingName}").toString()
            }

            100 -> {
                // The type is checked for elevator, then escalator, then stair; 0 means no icon
                // matched.
                iconRes =
                    if (pair.first.type.contains("elevator")) R.drawable.icon_elevator_up else if (pair.first.type.contains(
                            "escalator"
                        )
                    ) R.drawable.icon_escalator_up else if (pair.first.type.contains("stair")) R.drawable.icon_stair_up else 0
                mainText = pair.first.text
            }

            -100 -> {
                iconRes =
                    if (pair.first.type.contains("elevator")) R.drawable.icon_elevator_down else if (pair.first.type.contains(
                            "escalator"
                        )
                    ) R.drawable.icon_escalator_down else if (pair.first.type.contains("stair")) R.drawable.icon_stair_down else 0
                mainText = pair.first.text
            }

            200 -> {
                iconRes = R.drawable.icon_enter
                mainText = pair.first.text
            }

            -200 -> {
                iconRes = R.drawable.icon_exit
                mainText = pair.first.text
            }

            else -> {
                // toSteps only passes instructions that needToShow accepts, so this branch is not
                // reached from there.
                iconRes = R.drawable.icon_straight
                mainText = "unknown step!"
            }
        }

        return Step(
            iconRes,
            mainText,
            buildingName,
            pair.second,
            desName,
            floorId,
            venueId,
            buildingId,
            isWaypoint = isWayPoint,
            wayPoint = wayPoint,
            waypointDistance = waypointDistance
        )
    }

    /**
     * Each instruction is placed at its first indoor point; an instruction with no points makes
     * the indexing throw.
     */
    private suspend fun toSteps(pathDto: PathDto): List<Step> = conversionMutex.withLock {
        wayPointCounting = 0
        val result = pathDto.instructions
            .map {
                val lat = (it.indoorPoints[0] as IndoorLatLng).lat
                val lon = (it.indoorPoints[0] as IndoorLatLng).lon
                it to LatLng(
                    lat,
                    lon
                )
            }.filter {
                needToShow(it.first)
            }.map {
                toStep(it)
            }
        optimizeSteps(result)
    }






    /**
     * Null paths and paths that arrive after completion are ignored. The step list itself is not
     * replaced; only the indexes move.
     */
    override fun onPathChange(pathDto: PathDto?) {
        if (pathDto != null && !state.value.isComplete){
            viewModelScope.launch {

               val steps = toSteps(pathDto)
               val tempSize = steps.size
               val stepSize = state.value.stepList.size

                // Example: 10 displayed steps and 7 new ones give delta 3, so doneIndex becomes at
                // least 3 and the user page moves to 3 unless it is already on the last page (9).
                val delta = max(stepSize - tempSize, 0)
                val doneIndex = max(state.value.doneIndex, delta)

                pathDto.distance.logD("RouteStartViewModel")

                _state.update {
                    it.copy(doneIndex = doneIndex,
                        userIndex = if (it.userIndex == stepSize - 1) it.userIndex else delta,
                        isComplete = pathDto.distance < 3)
                }

            }
        }
    }


    /**
     * Must run before any path update, because toSteps reads the lateinit names set here.
     */
    internal fun setup(mapController: IMapController, pathDto: PathDto, desName: String, wayPointNames: List<String>) {
        this.desName = desName
        this.wayPointNames = wayPointNames
        setTheMapController(mapController)
        viewModelScope.launch {
            val steps = toSteps(pathDto)

            // Ranges are built from the optimized steps, so heading steps share the range of the
            // waypoint that follows them.
            splitRouteRange(steps)

            _state.update {
                it.copy(stepList = steps)
            }

            // Started only after stepList is published, so the first path update finds a step
            // count to compare against.
            startNavigation(pathDto)
        }
    }
    internal fun endNavigation() {
        mapController?.endNavigation()
        // Sets the map's follow-user mode to 0.
        mapController?.setFollowUserMode(0)
    }


    //根据指定页号 预判断 提前替换UI
    internal fun forecastActualInstructionIndex(targetPage: Int) {


        // Falls back to 0 when no range contains the page.
        var tempActualIndex: Int = 0
        //预判断 当前绝对Index
        for (i in routeRangeList.indices) {
            if (routeRangeList[i].contains(targetPage)){
                tempActualIndex = i
                break
            }
        }
        val info = getRouteStepInfo(targetPage)
        _state.update {
            it.copy(instructionIndex = tempActualIndex, currentStep = info)
        }
    }


    internal fun presetUIDone() {
        sendNotLoading()
    }


}
