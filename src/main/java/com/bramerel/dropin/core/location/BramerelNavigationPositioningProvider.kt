/*
 * Feeds fixes from a BramerelPositioningClient into an IndoorLocationProvider and can snap them to
 * an active navigation route. init must run first to create the client. start then registers the
 * listener, and each fix goes through onLocationChange: repeats are dropped, the fix is wrapped as
 * an IndoorLocation and, while startNavigation has set a route, passed through a RouteAdsorber and
 * a RouteShortener. The result goes to the provider's observers and to an optional
 * LocationChangeListener. endNavigation clears the route helpers, so later fixes pass through
 * unsnapped.
 */
package com.bramerel.dropin.core.location

import android.content.Context
import android.location.Location
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.bramerel.dropin.core.beans.LocationInfo
import com.bramerel.dropin.core.utils.logI
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.overlay.navi.NavigationPathDto
import com.bramerel.map.mapxusmap.overlay.navi.RouteAdsorber
import com.bramerel.map.mapxusmap.overlay.navi.RouteShortener
import com.bramerel.map.mapxusmap.positioning.IndoorLocation
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider
import com.bramerel.positioning.positioning.api.ErrorInfo
import com.bramerel.positioning.positioning.api.BramerelLocation
import com.bramerel.positioning.positioning.api.BramerelPositioningClient
import com.bramerel.positioning.positioning.api.BramerelPositioningListener
import com.bramerel.positioning.positioning.api.PositioningState

/**
 * driftDistance has two jobs. When it is non-null, it turns on dispatch of snapped positions and
 * is the distance given to RouteAdsorber. When it is null, navigation still builds an adsorber
 * with 10.0, but observers receive the raw fixes.
 */
@Suppress("unused")
class BramerelNavigationPositioningProvider(private val driftDistance: Double?) :
    IndoorLocationProvider() {

    /**
     * Assigned only in init, so calling start or stop before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var positioningClient: BramerelPositioningClient

    private var mapboxMap: MapboxMap? = null
    /**
     * Non-null only between startNavigation and endNavigation; whether it is null decides which
     * branch onLocationChange takes.
     */
    private var routeAdsorber: RouteAdsorber? = null
    /**
     * Created and cleared together with routeAdsorber; its path-change listener is set in
     * startNavigation.
     */
    private var routeShortener: RouteShortener? = null
    /**
     * Follows the start and stop calls, not the RUNNING or STOPPED states reported through
     * onStateChange.
     */
    private var started = false
    /**
     * Raw fix used for duplicate checks, compared before any snapping. stop and endNavigation do
     * not reset it, so a first fix after a restart that matches the last earlier fix is still
     * dropped.
     */
    private var theLastLocation: BramerelLocation? = null
    private var locationChangeListener: LocationChangeListener? = null
    /**
     * Fixed at construction; it cannot change between navigations.
     */
    private val enableRouteAdsorber = driftDistance != null

    /**
     * Receives every callback from the client once start has added it, and forwards each one to
     * the provider's dispatch methods.
     */
    private val bramerelPositioningListener = object : BramerelPositioningListener {
        override fun onError(errorInfo: ErrorInfo) {
            // Rewraps the positioning error as the map library's ErrorInfo, keeping the same code
            // and message.
            dispatchOnProviderError(
                com.bramerel.map.mapxusmap.positioning.ErrorInfo(
                    errorInfo.errorCode,
                    errorInfo.errorMessage
                )
            )
        }

        override fun onLocationChange(bramerelLocation: BramerelLocation?) {
            // A null fix is ignored and leaves theLastLocation unchanged.
            if (bramerelLocation == null) return
            // Holds the previous non-null fix, or null on the first call, which is then
            // always dispatched. The stored value is replaced by the current fix.
            val nowLocation = theLastLocation
            theLastLocation = bramerelLocation
            // Only latitude and longitude are compared, and they must be exactly equal. For
            // example, a fix that moves from floor 1F to 2F at identical coordinates is dropped as
            // a repeat.
            if (nowLocation != null && nowLocation.latitude == bramerelLocation.latitude &&
                nowLocation.longitude == bramerelLocation.longitude
            ) {
                return
            }

            // The provider name is only a label on the Android Location; the coordinates come from
            // the fix.
            val newlyLocation = Location("BramerelPositioning")
            newlyLocation.latitude = bramerelLocation.latitude
            newlyLocation.longitude = bramerelLocation.longitude
            // The timestamp is the time this device received the fix, not a time carried in the
            // BramerelLocation.
            newlyLocation.time = System.currentTimeMillis()
            // Null when the fix has no bramerelFloor, and the IndoorLocation then carries no floor
            // code.
            val floorCode: String? = bramerelLocation.bramerelFloor?.code

            val indoorLocation = IndoorLocation(
                newlyLocation,
                bramerelLocation.buildingId,
                floorCode
            )
            indoorLocation.accuracy = bramerelLocation.accuracy

            // With no route active, the wrapped fix is used as it is, whatever driftDistance is.
            var theLocation = if (routeAdsorber == null) {
                indoorLocation
            } else {
                // If the adsorber returns null, the raw fix takes the place of a snapped position.
                val theAdsorptionLocation =
                    routeAdsorber?.calculateTheAdsorptionLocationFromActual(indoorLocation)
                        ?: indoorLocation
                // The route is trimmed from the snapped position even when the raw fix is
                // dispatched, so the drawn route follows the route network in both modes.
                routeShortener?.cutFromTheLocationProjection(theAdsorptionLocation, null)
                // enableRouteAdsorber = true 时：返回 theAdsorptionLocation 的吸附位置
                // enableRouteAdsorber = false 时：仅吸附路网，但是返回 原点indoorLocation
                if (enableRouteAdsorber) {
                    theAdsorptionLocation
                } else {
                    indoorLocation
                }
            }

            // Example: with driftDistance 5.0 during navigation, observers get the snapped point.
            // With driftDistance null, the adsorber still works at 10.0 and the route is still
            // shortened, but observers get the unsnapped point.
            dispatchIndoorLocationChange(theLocation)

            // 转发位置变化给监听者
            locationChangeListener?.onLocationChanged(
                LocationInfo(
                    theLocation.latitude,
                    theLocation.longitude,
                    bramerelLocation.buildingId,
                    bramerelLocation.bramerelFloor
                )
            )
        }

        // Orientation and sensor accuracy are passed through unchanged.
        override fun onOrientationChange(orientation: Float, sensorAccuracy: Int) {
            dispatchCompassChange(orientation, sensorAccuracy)
        }

        override fun onStateChange(positionerState: PositioningState) {
            "positioning state change:$positionerState".logI("BramerelNavigationPositioningProvider"
            )
            // Only RUNNING and STOPPED reach observers; any other state is only logged.
            when (positionerState) {
                PositioningState.RUNNING -> {
                    dispatchOnProviderStarted()
                }

                PositioningState.STOPPED -> {
                    dispatchOnProviderStopped()
                }

                else -> {

                }
            }

        }

    }

    /**
     * A plain position record: coordinates plus building id and floor as strings, unlike
     * BramerelLocation, whose floor is an object.
     */
    data class FakeLocation(
        val lat: Double,
        val lon: Double,
        val buildingId: String?,
        val floor: String?,
    )

    //用于模拟定位数据
    private val mockLocationList = listOf(
        FakeLocation(
            lat = 1.2866505803693173, lon =
            103.8147988952872, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2866590718750435, lon =
            103.81480049184165, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2866844353070626, lon =
            103.81480046820184, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2867136191613542, lon =
            103.81480018856132, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2867395958446834, lon =
            103.81479949792083, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2867661900329077, lon =
            103.81479879547965, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.286781459998881, lon =
            103.81480863028963, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2868031072375543, lon =
            103.8147991983592, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2868368180449272, lon =
            103.81481011861905, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2868807641911224, lon =
            103.81480071940098, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2869092519728291, lon =
            103.81481102521747, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.286938946658718, lon =
            103.81480958240871, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2869684855405177, lon =
            103.81481015722687, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2870019995780027, lon =
            103.81481240551386, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2870237071763777, lon =
            103.81481400222407, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2870223026512164, lon =
            103.81483334705712, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2870228772167784, lon =
            103.8148506616738, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.287021806832308, lon =
            103.81487129533184, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2870222537380256, lon =
            103.81489148603902, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2870227169917945, lon =
            103.81491190565231, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2870210610922446, lon =
            103.81493240137326, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2870352240438079, lon =
            103.81495537065985, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2870501640737835, lon =
            103.81496559596081, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2870714688754672, lon =
            103.81496578764052, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2871192797286426, lon =
            103.81496503914792, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2871358303883793, lon =
            103.81496548604252, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2871563260611503, lon =
            103.81496644841985, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2871759269561442, lon =
            103.81496638444094, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2872018440966273, lon =
            103.81496612897581, buildingId = "c4494df49b584502bb2a639d98cedd0b", floor = "1F"
        ),
        FakeLocation(
            lat = 1.2872132959735956, lon =
            103.81499723693491, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "2F"
        ),
        FakeLocation(
            lat = 1.287212393949179, lon =
            103.81501725664089, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "2F"
        ),
        FakeLocation(
            lat = 1.2872135310904516, lon =
            103.81503484929561, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "2F"
        ),
        FakeLocation(
            lat = 1.2872138390096701, lon =
            103.81505642652616, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "2F"
        ),
        FakeLocation(
            lat = 1.287213072390512, lon =
            103.81508238767776, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "2F"
        ),
        FakeLocation(
            lat = 1.2872132994889354, lon =
            103.815103897129, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "2F"
        ),
        FakeLocation(
            lat = 1.2872133778977124, lon =
            103.81512240939537, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "2F"
        ),
        FakeLocation(
            lat = 1.2872238738152448, lon =
            103.81513683705884, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "2F"
        ),
        FakeLocation(
            lat = 1.2872065379567708, lon =
            103.81513433465557, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "4F"
        ),
        FakeLocation(
            lat = 1.2872048752815453, lon =
            103.81514901555761, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "4F"
        ),
        FakeLocation(
            lat = 1.287205323430402, lon =
            103.81516283995632, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "4F"
        ),
        FakeLocation(
            lat = 1.2872066535044904, lon =
            103.81519191024546, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "4F"
        ),
        FakeLocation(
            lat = 1.2872056086814383, lon =
            103.8152305753224, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "4F"
        ),
        FakeLocation(
            lat = 1.2872040461863572, lon =
            103.81526352999447, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "4F"
        ),

        FakeLocation(
            lat = 1.2872044255691535, lon =
            103.81529030525462, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "4F"
        ),
        FakeLocation(
            lat = 1.2872035554576593, lon =
            103.81531456317629, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "4F"
        ),
        FakeLocation(
            lat = 1.2872050129687116, lon =
            103.81534069626235, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "4F"
        ),
        FakeLocation(
            lat = 1.287204183520431, lon =
            103.81536874076363, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "4F"
        ),
        FakeLocation(
            lat = 1.2872036313731485, lon =
            103.81538945275196, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "4F"
        ),
        FakeLocation(
            lat = 1.2872113526231086, lon =
            103.81541083610426, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "4F"
        ),
        FakeLocation(
            lat = 1.2872364425474625, lon =
            103.81541030701823, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "4F"
        ),
        FakeLocation(
            lat = 1.2872681157196295, lon =
            103.81540917327754, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "4F"
        ),
        FakeLocation(
            lat = 1.2872970359479596, lon =
            103.81540923854294, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "4F"
        ),
        FakeLocation(
            lat = 1.2873235883433007, lon =
            103.81540923379288, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "4F"
        ),
        FakeLocation(
            lat = 1.2873476352844262, lon =
            103.81540991740042, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "4F"
        ),
        FakeLocation(
            lat = 1.287357391762892, lon =
            103.81541976740982, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "4F"
        ),
        FakeLocation(
            lat = 1.2873358371805956, lon =
            103.8154285739347, buildingId = "b5300895e9e14401aa0f7fcac96ea4be", floor = "4F"
        ),
    )

    /**
     * Shared cursor into mockLocationList; getFakeLocation advances it and replaces it.
     */
    private var iterator = mockLocationList.iterator()

    /**
     * Compose state, so composables reading it recompose when startNavigation or endNavigation
     * flips it.
     */
    internal var isNavigating: MutableState<Boolean> = mutableStateOf(false)

    // 循环取出模拟定位数据
    private fun getFakeLocation(): FakeLocation {
        // When the list is used up, a fresh iterator starts over at the first entry. The list is
        // not empty, so next() after a reset does not throw.
        if (!iterator.hasNext()) {
            iterator = mockLocationList.iterator()
        }
        return iterator.next()
    }

    /**
     * Takes the client from getInstance using the application context rather than the given
     * context, and returns this so calls can be chained.
     */
    fun init(context: Context, lifecycleOwner: LifecycleOwner): BramerelNavigationPositioningProvider {
        "init driftDistance:$driftDistance".logI("BramerelNavigationPositioningProvider")
        val apiKeyInfo = DropInUISDKImpl.apiKeyInfo
        // When DropInUISDKImpl.apiKeyInfo is set, its first and second values go to the
        // four-argument getInstance; otherwise the two-argument overload is used.
        positioningClient = if (apiKeyInfo != null) {
            BramerelPositioningClient.getInstance(
                lifecycleOwner,
                context.applicationContext,
                apiKeyInfo.first,
                apiKeyInfo.second
            )
        } else {
            BramerelPositioningClient.getInstance(
                lifecycleOwner,
                context.applicationContext
            )
        }
        return this
    }

    /**
     * Reports the local flag, which start and stop set.
     */
    override fun isStarted(): Boolean {
        return started
    }

    override fun start() {
        "start".logI("BramerelNavigationPositioningProvider")
        // The listener is added on every start call, before the client starts, so no early
        // callback is missed.
        positioningClient.addPositioningListener(bramerelPositioningListener)
        positioningClient.start()
        // Set as soon as client.start returns, without waiting for a RUNNING state.
        started = true
    }

    override fun stop() {
        "stop".logI("BramerelNavigationPositioningProvider")
        // Clears the flag right after asking the client to stop; the STOPPED dispatch comes later
        // through onStateChange.
        positioningClient.stop()
        started = false
    }

    /**
     * Always true, since every fix carries a floor code (possibly null) from bramerelFloor.
     */
    override fun supportsFloor(): Boolean {
        return true
    }

    /**
     * Stores the map reference for this provider; nothing in this class reads it.
     */
    fun setMapboxMap(mapboxMap: MapboxMap) {
        this.mapboxMap = mapboxMap
    }

    /**
     * Does nothing while routeAdsorber is null, so it only has an effect after startNavigation has
     * built the adsorber.
     */
    private fun setOnDriftsNumberExceededListener(
        onDriftsNumberExceededListener: RouteAdsorber.OnDriftsNumberExceededListener?
    ) {
        routeAdsorber?.setOnDriftsNumberExceededListener(onDriftsNumberExceededListener)
    }

    /**
     * Does nothing while routeShortener is null, so the listener must be set after the shortener
     * exists.
     */
    private fun setOnPathChangeListener(onPathChangeListener: RouteShortener.OnPathChangeListener?) {
        routeShortener?.setOnPathChangeListener(onPathChangeListener)
    }

    /**
     * 创建路径吸附器与路径缩短器，对定位的点进行纠偏
     * @param pathDto 导航的路径
     * @param changeListener 地图上的呈现的线路发生变化后的回调
     * @param driftsListener 偏离数量超过上限后的回调
     */
    fun startNavigation(
        pathDto: PathDto,
        changeListener: RouteShortener.OnPathChangeListener?,
        driftsListener: () -> Unit,
    ) {
        "startNavigation".logI("BramerelNavigationPositioningProvider")
        // Flipped first, so observers of isNavigating see navigation as active before the helpers
        // are built.
        isNavigating.value = true
        // One NavigationPathDto is shared by the adsorber and the shortener, so both work on the
        // same route.
        val naviPathDto = NavigationPathDto(pathDto)
        // 纠偏
        routeAdsorber = RouteAdsorber(
            naviPathDto,
            driftDistance ?: 10.0,
            10
        )
        // 缩短路径
        routeShortener = RouteShortener(
            naviPathDto,
            pathDto,
            pathDto.indoorPoints
        )
        // 路径缩短后的回调
        setOnPathChangeListener(changeListener)
        // 偏离路网一定数量后触发回调
        setOnDriftsNumberExceededListener {
            // The Kotlin lambda is wrapped as the adsorber's listener; each time the drift limit
            // is reached, it calls driftsListener.
            driftsListener()
        }
    }

    /**
     * Calling this again, or without an active navigation, only sets the flag and finds nothing to
     * detach.
     */
    fun endNavigation() {
        "endNavigation".logI("BramerelNavigationPositioningProvider")
        isNavigating.value = false
        // The listeners are detached before the helpers are set to null, because the setters do
        // nothing once the helpers are null.
        setOnDriftsNumberExceededListener(null)
        setOnPathChangeListener(null)
        routeAdsorber = null
        routeShortener = null
    }

    /**
     * Callback for each dispatched position, with coordinates that may be snapped and building and
     * floor taken from the raw fix.
     */
    interface LocationChangeListener {
        fun onLocationChanged(locationInfo: LocationInfo)
    }

    /**
     * Holds a single listener; a later call replaces the earlier one, and there is no way to clear
     * it.
     */
    fun setLocationChangedListener(locationChangeListener: LocationChangeListener) {
        this.locationChangeListener = locationChangeListener
    }
}
