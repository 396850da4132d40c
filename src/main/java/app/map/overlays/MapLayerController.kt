package app.map.overlays

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import app.cache.callbacks.RoadworkCache
import app.carpark2.CarParkMarkers
import app.carpark2.model.MarkerInfo
import app.carpark3.CarParkNavigator
import app.carpark2.OnStreetMarkerManager
import app.cctv.CctvMapHelper
import app.journeytime.JourneyTimes
import app.callbacks.ActivityCallback
import app.geo.NamedLocation
import app.journey.MarkerViewBuilder
import app.map.marker.Marker
import app.map.model.StopMarker
import app.refresh.TrafficDialogs
import app.time.TimeFormatter
import app.trafficsign.BitOps
import place.model.LinkedPlace
import trafficsign.TrafficSignMarkers
import transport.stop.RealTimeStop
import app.map.marker.Overlay
import app.map2.MapOverlayController
import app.marker.TunnelMarkers
import app.speedmap.SpeedMapPanels
import app.torrovio.StoppingRestrictionsLoader
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.json.JSONArray
import org.json.JSONObject
import com.galbefen.AppUtils

/**
 * Puts the layers chosen in the map layer dialog on a map: live traffic (snapshots, speed
 * panels, journey times, roadworks, harbour tunnels), the traffic speed lines, filling stations,
 * car parks, on-street parking and stopping restrictions. A switch's state is the boolean
 * preference stored under its view id.
 */
object MapLayerController {
    const val LAYER_NONE = -1

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField
    val overlayHandler = Handler(Looper.getMainLooper())
    val handler = Handler(Looper.getMainLooper())
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    @JvmField
    var pendingUpdate: Runnable? = null
    var stationUpdateTask: Runnable? = null
    var refreshRunnable: Runnable? = null
    var stationsVisible = false
    var isToiletDownloaded = false
    var isMallDownloaded = false
    var isStoreDownloaded = false
    var cachedMarkers: List<Overlay> = emptyList()
    val trackedMarkers: MutableList<Overlay> = mutableListOf()
    /** Where the nearby markers were last fetched. */
    val originLatLng = Location("origin")
    private var targetLayer = LAYER_NONE

    @JvmStatic
    fun getInstance(): MapLayerController = this

    // region the map's poll loads the layers again at once; an ask still unanswered (for at
    // most 30 s) is not made again, as each answer adds its markers to the same layer.
    private val asked = HashMap<String, Long>()
    private fun askNow(name: String): Boolean {
        val now = android.os.SystemClock.elapsedRealtime()
        if (asked[name]?.let { now - it < 30000 } == true) return false
        asked[name] = now
        return true
    }
    private fun answered(name: String) = asked.remove(name)
    // endregion

    /** The layer page the dialog shows; LAYER_NONE once it is closed. */
    fun setTargetView(layer: Int) {
        targetLayer = layer
    }

    fun getSwitchStates(context: Context, ids: List<Int>): LinkedHashMap<Int, Boolean> {
        val states = LinkedHashMap<Int, Boolean>()
        for (id in ids) {
            states[id] = AppUtils.getSharedPreferencesBoolean(context, id.toString(), false)
        }
        return states
    }

    fun getLayerSwitchStates(context: Context, ids: List<Int>): LinkedHashMap<Int, Boolean> =
        getSwitchStates(context, ids)

    /** Adds the overlay once and shows or hides its type. */
    private fun show(map: MapOverlayController, overlay: Overlay, visible: Boolean) {
        if (map.mapView.markers.none { it === overlay }) {
            map.addMarkerList(overlay)
        }
        map.setMarkersVisible(overlay.type, visible)
    }

    fun updateLiveTrafficLayers(activity: MainActivity, map: MapOverlayController) {
        val states = getSwitchStates(
            activity, listOf(
                R.id.map_layer_live_traffic_info_snapshot_switch,
                R.id.map_layer_live_traffic_info_speed_panel_switch,
                R.id.map_layer_live_traffic_info_journey_time_switch,
                R.id.map_layer_live_traffic_info_roadwork_switch,
                R.id.map_layer_live_traffic_info_harbour_tunnel_switch
            )
        )
        if (states[R.id.map_layer_live_traffic_info_snapshot_switch] == true) {
            if (askNow("getcctv")) CctvMapHelper.fetchCctvSnapshots(activity) {
                activity.runOnUiThread {
                    answered("getcctv")
                    CctvMapHelper.initLayers(activity)
                    show(map, CctvMapHelper.trafficSnapshots, true)
                    show(map, CctvMapHelper.majorTrafficSnapshots, true)
                    CctvMapHelper.updateLayerVisibility(map.mapZoom, activity, map)
                    map.invalidateMap()
                }
            }
        } else {
            for (type in CctvMapHelper.cctvLayerNames) map.setMarkersVisible(type, false)
        }
        val speedPanelsOn = states[R.id.map_layer_live_traffic_info_speed_panel_switch] == true
        if (speedPanelsOn) {
            if (askNow("speedmappanel")) SpeedMapPanels.fetchSpeedPanels(activity) {
                activity.runOnUiThread {
                    answered("speedmappanel")
                    show(map, SpeedMapPanels.getSpeedPanels(activity), true)
                    map.invalidateMap()
                }
            }
        } else {
            show(map, SpeedMapPanels.getSpeedPanels(activity), false)
        }
        if (states[R.id.map_layer_live_traffic_info_journey_time_switch] == true) {
            JourneyTimes.fetch(activity) {
                activity.runOnUiThread {
                    show(map, JourneyTimes.get(activity, true), true)
                    map.invalidateMap()
                }
            }
        } else {
            show(map, JourneyTimes.get(activity, true), false)
        }
        val roadworksOn = states[R.id.map_layer_live_traffic_info_roadwork_switch] == true
        if (roadworksOn) {
            // The answer's flag tells whether it changed (MultiCallback 3); either way the layer is on.
            RoadworkCache.fetchRoadworks(activity) { _ ->
                activity.runOnUiThread {
                    show(map, RoadworkCache.getRoadworkMarkers(), true)
                    show(map, RoadworkCache.getRoadworkBlueMarkers(), true)
                    map.invalidateMap()
                }
            }
        } else {
            // The overlays exist before they are hidden (as fetchRoadworks makes them before its request).
            RoadworkCache.loadRoadworkImages(activity)
            show(map, RoadworkCache.getRoadworkMarkers(), false)
            show(map, RoadworkCache.getRoadworkBlueMarkers(), false)
        }
        val tunnelsOn = states[R.id.map_layer_live_traffic_info_harbour_tunnel_switch] == true
        // The tunnel overview shows below zoom 16 and the major and direction markers from 16 on.
        val detail = map.mapZoom >= 16
        show(map, TunnelMarkers.getTunnelMarker(activity), tunnelsOn && !detail)
        show(map, TunnelMarkers.getTunnelMajorMarker(activity), tunnelsOn && detail)
        show(map, TunnelMarkers.getTunnelToHKMarker(activity), tunnelsOn && detail)
        show(map, TunnelMarkers.getTunnelToKLMarker(activity), tunnelsOn && detail)
        // The harbour crossings' points are asked for once the layer is on (getCrossHarbourTunnelLoc;
        // RouteSearchHandler 5 fills the four layers, ParkingVisibilityUpdater 0 shows them by zoom).
        if (tunnelsOn && TunnelMarkers.getTunnelMarker(activity).markers.isEmpty() && askNow("HARBOUR")) {
            val request = JSONObject().put("lang", Main.languageCode).put("type", "HARBOUR")
            Thread(app.ui2.BackgroundTask2(activity, request, ParkingVisibilityUpdater(map, activity, map.mapZoom, 0), map.mapZoom, 3)).start()
        }
        // The road tunnels share the switch: their points (type TUNNEL; RouteSearchHandler 3, ParkingVisibilityUpdater 1).
        show(map, app.tunnel.TunnelMarkers.getTunnel(activity), tunnelsOn && !detail)
        show(map, app.tunnel.TunnelMarkers.getMajor(activity), tunnelsOn && detail)
        if (tunnelsOn && app.tunnel.TunnelMarkers.getTunnel(activity).markers.isEmpty() && askNow("TUNNEL")) {
            val request = JSONObject().put("lang", Main.languageCode).put("type", "TUNNEL")
            Thread(app.ui2.BackgroundTask2(activity, request, ParkingVisibilityUpdater(map, activity, map.mapZoom, 1), map.mapZoom, 1)).start()
        }
        map.invalidateMap()
    }

    /** The traffic speed lines follow their switch. */
    fun updateTrafficSpeedLayer(activity: MainActivity, map: MapOverlayController) {
        val id = R.id.map_layer_live_traffic_info_traffic_speed_switch
        map.drawLine("Traffic Speed", getSwitchStates(activity, listOf(id))[id] == true)
    }

    /** Charging, petrol and LPG stations, each after its switch. */
    fun updateFillingStationMarkers(activity: MainActivity, map: MapOverlayController) {
        val states = getSwitchStates(
            activity, listOf(
                R.id.map_layer_drive_charging_station_switch,
                R.id.map_layer_drive_petrol_station_switch,
                R.id.map_layer_drive_lpg_station_switch
            )
        )
        activity.runOnUiThread { androidx.window.layout.CallbackTask(4, states, map).invoke() }
    }

    fun showDriveRestrictionLayer(activity: MainActivity, map: MapOverlayController, lat: Double, lon: Double) {
        val id = R.id.map_layer_drive_restriction_switch
        if (getSwitchStates(activity, listOf(id))[id] == true) {
            StoppingRestrictionsLoader.requestStoppingRestrictions(activity, lat, lon) { data ->
                activity.runOnUiThread { MapDataCallback(map, 0).invoke(data) }
            }
        } else {
            map.removeStoppingRestrictions()
        }
    }

    /** The driving layers around a place: car parks, on-street parking and stopping restrictions. */
    fun setDrivingLocationOverlays(
        activity: MainActivity, map: MapOverlayController, lat: Double, lng: Double, zoom: Int,
        forceUpdate: Boolean, viewName: String, callback: (() -> Unit)?
    ) {
        val id = R.id.map_layer_drive_car_park_switch
        if (getSwitchStates(activity, listOf(id))[id] == true) {
            loadCarParkMarkers(viewName, activity, map, lat, lng, forceUpdate, zoom)
        }
        // The on-street switches of the driving page keep their states in Main's flags.
        if (Main.nearbyOnStreetParkingEnable || Main.nonNearbyOnStreetParkingEnable) {
            map.addOnStreetParkMarkers(map, viewName)
        } else {
            refreshRunnable?.let { handler.removeCallbacks(it) }
            for (type in OnStreetMarkerManager.onStreetLayerNames) map.setMarkersVisible(type, false)
        }
        showDriveRestrictionLayer(activity, map, lat, lng)
        callback?.invoke()
    }

    fun loadCarParkMarkers(
        fromView: String, context: MainActivity, map: MapOverlayController, latitude: Double,
        longitude: Double, refresh: Boolean, zoom: Int
    ) {
        if (refresh) map.lastUpdateTime = 0
        CarParkMarkers.fetchNearbyCarParks(
            context, latitude, longitude, Main.selectedCarParkType, map,
            NearbyRouteAdapter(zoom, map) { overlays, _, ids ->
                // The nearby car park page lists the answer's car parks (their markers) in its order.
                if (fromView == "nearByCarParkView") context.nearbyCarParkView.nearbyCarParkController.run {
                    carparkItems.clear()
                    carparkItems.addAll(overlays.flatMap { it.markers }.filterIsInstance<MarkerInfo>().sortedBy { ids.indexOf(it.parkId) })
                    carparkInfo.notifyDataSetChanged()
                }
                map.invalidateMap()
            }, { map.invalidateMap() }
        )
    }

    /** Starts the on-street parking loop for the map's centre, with the types switched on. */
    fun loadOnStreetParkMarkers(context: MainActivity, map: MapOverlayController, fromView: String) {
        // Vehicle codes of the on-street answer: P light vehicle, G goods vehicle, C bus or coach,
        // M motorcycle, D disabled. Metered spaces follow the "lot" switches, the others the
        // "non lot" ones.
        val meterTypes = JSONArray()
        if (Main.nearbyOnStreetParkingEnable) {
            if (Main.nearbyOnStreetParkingCarEnable) meterTypes.put("P")
            if (Main.nearbyOnStreetParkingVanEnable) meterTypes.put("G")
            if (Main.nearbyOnStreetParkingBusEnable) meterTypes.put("C")
        }
        val nonMeterTypes = JSONArray()
        if (Main.nonNearbyOnStreetParkingEnable) {
            if (Main.nonNearbyOnStreetParkingCarEnable) nonMeterTypes.put("P")
            if (Main.nonNearbyOnStreetParkingVanEnable) nonMeterTypes.put("G")
            if (Main.nonNearbyOnStreetParkingBusEnable) nonMeterTypes.put("C")
            if (Main.nonNearbyOnStreetParkingMotorEnable) nonMeterTypes.put("M")
            if (Main.nonNearbyOnStreetParkingDisableEnable) nonMeterTypes.put("D")
        }
        map.lastRefreshTime = 0
        val task = ReportTask(
            context, fromView, map, meterTypes, nonMeterTypes, MainActivity.savedLatitude,
            MainActivity.savedLongitude, MainActivity.savedZoom, false, true
        )
        refreshRunnable = task
        map.onStreetParkMarkerRunnable = task
        task.run()
    }

    /** Runs the pending refresh again after a minute. */
    fun startRefresh(context: MainActivity, map: MapOverlayController) {
        val task = refreshRunnable ?: return
        handler.removeCallbacks(task)
        handler.postDelayed(task, 60000)
    }

    /** All layers again, after the map was cleared. */
    fun refreshMap(activity: MainActivity, map: MapOverlayController) {
        updateLiveTrafficLayers(activity, map)
        updateTrafficSpeedLayer(activity, map)
        updateFillingStationMarkers(activity, map)
        updateTrafficSignLayers(activity, map)
        map.invalidateMap()
    }

    /** The speed and red light cameras (BitOps, getRlcSc) follow their switch. */
    fun updateTrafficSignLayers(activity: MainActivity, map: MapOverlayController) {
        val id = R.id.map_layer_drive_traffic_sign_switch
        if (getSwitchStates(activity, listOf(id))[id] == true) {
            BitOps.execute(activity) {
                activity.runOnUiThread {
                    show(map, TrafficSignMarkers.getSignMarkers(activity), true)
                    show(map, TrafficSignMarkers.getSignLabels(activity), true)
                    map.invalidateMap()
                }
            }
        } else {
            show(map, TrafficSignMarkers.getSignMarkers(activity), false)
            show(map, TrafficSignMarkers.getSignLabels(activity), false)
        }
    }

    /**
     * Centres the map on the first marker clicked and shows its detail: a camera's or speed panel's
     * latest picture and a journey time indicator, each with its bookmark (ActivityCallback 1, 2,
     * 0), a speed or red light camera's data; other markers offer their actions.
     */
    fun onMapMarkerClick(activity: MainActivity, map: MapOverlayController, type: String, markers: List<*>, fromView: String) {
        val marker = markers.firstOrNull() as? Marker ?: return
        map.moveTo(marker.latitude, marker.longitude)
        val time = TimeFormatter.formatTime(false)
        when {
            // A car park's marker opens its details.
            marker is MarkerInfo -> CarParkNavigator.openCarParkDetail(activity, fromView, marker)
            marker is LinkedPlace -> TrafficDialogs.showImageDialog(activity, marker.id, marker.url, marker.placeName, "ADD", time, "cctv") { ActivityCallback(activity, 1).invoke(it) }
            marker is StopMarker && type == SpeedMapPanels.getSpeedPanels(activity).type ->
                TrafficDialogs.showImageDialog(activity, marker.id, marker.link, marker.name, "ADD", time, "") { ActivityCallback(activity, 2).invoke(it) }
            marker is RealTimeStop -> TrafficDialogs.showElementDialog(activity, MarkerViewBuilder(activity).buildMarkerView(marker, "dialog"), marker.id, "ADD", null, marker) { ActivityCallback(activity, 0).invoke(it) }
            marker is NamedLocation -> activity.trafficSignDialog.bindData(marker)
            // An on-street parking space opens its detail (street, period, fee, meter status, hours), as on the route search map; a district's marker, its count drawn on the map, opens nothing.
            type.startsWith("onStreet") && marker is app.map.marker.MapMarker -> if (type != "onStreetDistrict") activity.onStreetParkDialog.showDetails(marker, fromView)
            // A harbour crossing's marker opens that crossing's tolls now (getCrossHarbourTunnelDetail, CallbackTask 6).
            marker is app.marker2.MapMarker && type in TunnelMarkers.tunnelMarkerIds ->
                app.marker.HtmlLoader.loadHtml(activity, marker.id, androidx.window.layout.CallbackTask(6, activity, marker))
            // A road tunnel's marker opens its tolls (getCrossHarbourTunnelDetail into TunnelTollStore, CallbackTask 5).
            marker is app.map.MapStop && type in app.tunnel.TunnelMarkers.tunnelTypes -> {
                app.toll.TunnelTollStore.crossHarbourTunnelToll = ""
                val request = JSONObject().put("lang", Main.languageCode).put("id", marker.id).put("isGetHtml", if (Main.isGetHtml) "Y" else "N")
                Thread(app.tunnel.ActionRunnable(0, activity, request, marker.id, androidx.window.layout.CallbackTask(5, activity, marker))).start()
            }
            else -> showActions(activity, type, marker, fromView)
        }
    }

    private fun showActions(activity: MainActivity, type: String, marker: Marker, fromView: String) {
        val data = JSONObject()
        data.put("TYPE", type)
        data.put("NAME", marker.text ?: "")
        data.put("LAT", marker.latitude)
        data.put("LON", marker.longitude)
        activity.getMenuHandler().show(fromView, arrayListOf("STREET_VIEW"), data)
    }

    fun onMarkerClick(activity: MainActivity, contentLayout: Any?, type: String, markers: List<*>, fromView: String) {
        val marker = markers.firstOrNull() as? Marker ?: return
        showActions(activity, type, marker, fromView)
    }

    fun showMarkers(host: MainActivity, map: MapOverlayController, type: String, markers: List<*>, fromView: String) {
        onMapMarkerClick(host, map, type, markers, fromView)
    }
}
