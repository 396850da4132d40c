/*
 * Routes map callbacks from a LongPressDetector to one screen, chosen by the integer code in type,
 * with target cast to that screen's class. Map moves store the new position and zoom in the
 * MainActivity.cachedLat, cachedLng and cachedZoom fields. Most branches read cachedZoom before
 * overwriting it, which lets them refresh overlays only when the zoom changed; they also reload
 * weather or markers and resize marker images. Clicks on a few screens open a LongPressDialog with
 * a list of actions for the tapped point. The idle callback calls the stored lambda for code 6,
 * and the timestamp callback records a time that the delayed car park reload checks.
 */
package app.listener

import android.os.Handler
import android.os.Looper
import app.base.LongPressDetector
import app.base.TaxiMarkers
import app.bottommenu.RouteDetailView
import app.carpark2.OnStreetMarkerManager
import app.carpark3.MapEventLambda
import app.carpark3.NearbyCarParkView
import app.carpark3.OnStreetParkingView
import app.clicks.LocationTask
import app.cycle.cycleHubs
import app.cycle.cycleParkingSpace
import app.cycle.cycleScenes
import app.cycle.cycleToilets
import app.cycle.initMarkers
import app.cycle.cyclingParkingSpaceMarkerImg as parkingSpaceImg
import app.map.overlays.MapLayerController as CyclingMapOverlays
import app.cycling.CyclingView
import app.home.HomeView
import app.map.marker.Overlay
import app.map2.MapOverlayController
import app.map2.MapTileUtils
import app.map3.MapScreen
import app.mapui.TrafficSignView
import holder.PoiLocationView
import app.routesearch.RouteSearchP2PDetailPresenter
import app.routesearch.RouteSearchView
import trafficsign.TrafficSignMarkers
import app.taxi.TaxiView
import app.oblalio.OblaLioView
import app.oblalio.OblaLioView2
import app.ui3.LongPressDialog
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONObject

/**
 * Forwards map events to the screen selected by [type]; [target] is that screen.
 */
class MapEventDispatcher(val type: Int, val target: Any) : LongPressDetector() {

    // The callback is not kept; events go to the parking view
    @Suppress("UNUSED_PARAMETER")
    constructor(view: OnStreetParkingView, lambda: MapEventLambda) : this(2, view)

    /**
     * target is cast to the type each branch expects, so a type paired with the wrong target
     * throws ClassCastException here. Any type not listed, including 14, falls into the final
     * branch and needs a OblaLioView2. Each branch overwrites MainActivity.cachedLat,
     * cachedLng and cachedZoom.
     */
    override fun onMapMoved(lat: Double, lng: Double, zoom: Int) {
        when (type) {

            // === XbiTaxiView ===
            0 -> {
                // Taxi branch: after a weather reload it resizes the plain and clock marker lists
                // for all six taxi groups, twelve lists in all, and never reloads markers from the
                // server.
                val view = target as XbiTaxiView

                MainActivity.cachedLat = lat
                MainActivity.cachedLng = lng
                MainActivity.cachedZoom = zoom

                view.map.loadWeather(view.activity, view.scope, view.weatherView.incidentsView)

                TaxiMarkers.xhTaxiMarkerList.updateImageSize(zoom)
                TaxiMarkers.urbanTaxiMarkerList.updateImageSize(zoom)
                TaxiMarkers.ntTaxiMarkerList.updateImageSize(zoom)
                TaxiMarkers.ntUrbanTaxiMarkerList.updateImageSize(zoom)
                TaxiMarkers.lantauTaxiMarkerList.updateImageSize(zoom)
                TaxiMarkers.fleetTaxiMarkerList.updateImageSize(zoom)
                TaxiMarkers.xhTaxiMarkerClockList.updateImageSize(zoom)
                TaxiMarkers.urbanTaxiMarkerClockList.updateImageSize(zoom)
                TaxiMarkers.ntTaxiMarkerClockList.updateImageSize(zoom)
                TaxiMarkers.ntUrbanTaxiMarkerClockList.updateImageSize(zoom)
                TaxiMarkers.lantauTaxiMarkerClockList.updateImageSize(zoom)
                TaxiMarkers.fleetTaxiMarkerClockList.updateImageSize(zoom)
            }
            // === NearbyCarParkView ===
            1 -> {
                val view = target as NearbyCarParkView
                // Read before the overwrite below, so mapZoom holds the zoom of the previous move
                // event; the overlay refresh at the end compares it with the new zoom.
                val mapZoom = MainActivity.cachedZoom

                // Unlike the other branches, this one stores the position with MapTileUtils
                // offsets subtracted. For example, if latOffset were 0.001, a move to 22.300 would
                // cache 22.299.
                MainActivity.cachedLat = lat - MapTileUtils.latOffset
                MainActivity.cachedLng = lng - MapTileUtils.lngOffset
                MainActivity.cachedZoom = zoom

                val lat2 = view.currentLat
                val lng2 = view.currentLng

                UiHelper.logDebug("[db car park][math] 990065 setMapPositionEventListener $lat, $lng, $lat2, $lng2")

                // Debounce: the reload runs 800 ms later only if onMapTimestamp has not stamped a
                // newer lastLocationTime. For example, a move at t=1000 followed by a timestamp at
                // t=1300 gives 1300 <= 1000 false at t=1800, so that reload is skipped and only
                // the later move's reload can run.
                val currentTime = System.currentTimeMillis()
                Handler(Looper.getMainLooper()).postDelayed({
                    // Reload only if the map has not started moving again during the delay
                    if (view.lastLocationTime <= currentTime) {
                        view.map.loadMarkersFromServer(view.map, true, "nearByCarParkView")
                    }
                }, 800)

                // Overlays are rebuilt only on a zoom change; pure panning relies on the delayed
                // marker reload above.
                if (mapZoom != zoom) {
                    view.map.updateOverlays(
                        view.map,
                        zoom,
                        "nearByCarParkView"
                    )
                }
            }

            // === OnStreetParkingView ===
            2 -> {
                val view = target as OnStreetParkingView
                // Previous zoom, kept for the showLocation and overlay refresh at the end of this
                // branch.
                val mapZoom = MainActivity.cachedZoom

                MainActivity.cachedLat = lat
                MainActivity.cachedLng = lng
                MainActivity.cachedZoom = zoom

                // Distance from the view's pin to the new centre, in whatever unit
                // approximateDistance returns; the 100 below is compared in that unit.
                val distance = UiHelper.approximateDistance(lat, lng, view.pinLatitude, view.pinLongitude)

                // Reload after a finished long move, or when the zoom crosses the street marker limit
                if (!(distance > 100 && !(view.map.mapView.zooming || view.map.mapView.zoomingOut || view.map.mapView.zoomingIn) ||
                    view.zoom != zoom && zoom < OnStreetMarkerManager.ZOOM_LIMIT || view.zoom == zoom && zoom >= OnStreetMarkerManager.ZOOM_LIMIT)) {
                    return
                }

                // Markers are reloaded with the true flag and then weather is reloaded, only on
                // the paths the check above lets through.
                view.map.loadMarkersFromServer(view.map, true, "onStreetParkingView")
                view.map.loadWeather(view.activity, view.scope, view.weatherView.incidentsView)

                if (mapZoom != zoom) {
                    // cachedZoom was just set to zoom, so this passes the new zoom, not mapZoom.
                    view.showLocation(lat, lng, MainActivity.cachedZoom)

                    view.map.updateOverlays(
                        view.map,
                        zoom,
                        "onStreetParkingView"
                    )
                }
            }

            // === RouteDetailView ===
            3 -> {
                val view = target as RouteDetailView
                val mapZoom = MainActivity.cachedZoom

                MainActivity.cachedLat = lat
                MainActivity.cachedLng = lng
                MainActivity.cachedZoom = zoom

                // Route detail reloads markers with false on every move; the PTI overlay is
                // fetched after the zoom check, also on every move.
                view.map.loadMarkersFromServer(view.map, false, "routeDetailView")

                if (mapZoom != zoom) {
                    view.map.updateOverlays(
                        view.map,
                        zoom,
                        "routeDetailView"
                    )
                }

                view.map.getPtiOverlay(view.activity)
            }

            // === MapScreen ===
            4 -> {
                val view = target as MapScreen
                val mapZoom = MainActivity.cachedZoom

                MainActivity.cachedLat = lat
                MainActivity.cachedLng = lng
                MainActivity.cachedZoom = zoom
                view.map.loadWeather(view.activity, view.scope, view.weatherView.incidentsView)

                // The second argument is true only when this event changed the zoom, and the tag
                // string is empty.
                view.map.loadMarkersFromServer(view.map, mapZoom != zoom, "")
            }

            // === TaxiView ===
            5 -> {
                val view = target as TaxiView

                MainActivity.cachedLat = lat
                MainActivity.cachedLng = lng
                MainActivity.cachedZoom = zoom

                // TaxiView passes its ioScope rather than a scope field, then refreshes its own
                // markers.
                view.map.loadWeather(view.activity, view.ioScope, view.weatherView.incidentsView)
                view.updateMarkers()
            }

            // === MapEventLambda ===
            6 -> {
                // Code 6 only caches the position; onMapIdle later hands these cached values to
                // the lambda.
                MainActivity.cachedLat = lat
                MainActivity.cachedLng = lng
                MainActivity.cachedZoom = zoom
            }

            // === HomeView ===
            7 -> {
                val view = target as HomeView
                val mapZoom = MainActivity.cachedZoom
                // The old position is snapshotted before the overwrite; mapZoom and zoom2 hold the
                // same value.
                val lat2 = MainActivity.cachedLat
                val lng2 = MainActivity.cachedLng
                val zoom2 = MainActivity.cachedZoom

                MainActivity.cachedLat = lat
                MainActivity.cachedLng = lng
                MainActivity.cachedZoom = zoom

                // Weather and markers reload only if position or zoom actually differ, so a
                // repeated event for the same spot does no reload; the PTI overlay below still
                // runs every time.
                if (lat2 != lat ||
                    lng2 != lng || zoom2 != zoom) {
                    view.getMap().loadWeather(view.activity, view.scope, view.incidentsView)
                    view.getMap().loadMarkersFromServer(view.getMap(), false, "homeView")
                }

                if (mapZoom != zoom) {
                    view.getMap().updateOverlays(view.getMap(), zoom, "homeView")
                }

                view.getMap().getPtiOverlay(view.activity)
            }

            // === TrafficSignView ===
            8 -> {
                val view = target as TrafficSignView

                MainActivity.cachedLat = lat
                MainActivity.cachedLng = lng
                MainActivity.cachedZoom = zoom

                view.map.loadWeather(view.activity, view.scope, view.incidentsView)

                // Sign markers and their labels are fetched from TrafficSignMarkers with the
                // activity and resized; no server reload.
                TrafficSignMarkers.getSignMarkers(view.activity).updateImageSize(zoom)
                TrafficSignMarkers.getSignLabels(view.activity).updateImageSize(zoom)
            }

            // === POIMapView ===
            9 -> {
                val binding = target as PoiLocationView
                // target here is a PoiLocationView; its map property is cast to
                // MapOverlayController, which throws if it is another type.
                val view = binding.map as MapOverlayController

                MainActivity.cachedLat = lat
                MainActivity.cachedLng = lng
                MainActivity.cachedZoom = zoom

                view.loadMarkersFromServer(view, true, "POIMapView")
            }

            // === RouteSearchP2PDetailPresenter ===
            10 -> {
                val view = target as RouteSearchP2PDetailPresenter
                val mapZoom = MainActivity.cachedZoom

                MainActivity.cachedLat = lat
                MainActivity.cachedLng = lng
                MainActivity.cachedZoom = zoom

                // Same order as other route screens: weather, marker reload with false, then
                // overlays only on a zoom change.
                view.mapOverlayController.loadWeather(view.activity, view.coroutineScope, view.incidentsView)

                view.mapOverlayController.loadMarkersFromServer(view.mapOverlayController, false, "routeSearchP2PDetailView")

                if (mapZoom != zoom) {
                    view.mapOverlayController.updateOverlays(
                        view.mapOverlayController,
                        zoom,
                        "routeSearchP2PDetailView"
                    )
                }
            }

            // === RouteSearchView ===
            11 -> {
                val view = target as RouteSearchView

                // Any menu other than "CYCLING" takes the general map path; cycling instead
                // refreshes cycling data and resizes cycle markers.
                if (view.currentMenu != "CYCLING") {
                    val mapZoom = MainActivity.cachedZoom

                    MainActivity.cachedLat = lat
                    MainActivity.cachedLng = lng
                    MainActivity.cachedZoom = zoom

                    view.mapFragment.loadMarkersFromServer(view.mapFragment, false, "routeSearchView")

                    if (mapZoom != zoom) {
                        view.mapFragment.updateOverlays(
                            view.mapFragment,
                            zoom,
                            "routeSearchView"
                        )
                    }

                    view.mapFragment.getPtiOverlay(view.activity)
                }
                else {
                    // The cycling path caches the position but keeps no previous zoom, so all
                    // resizing below runs on every move, not only on zoom changes.
                    MainActivity.cachedLat = lat
                    MainActivity.cachedLng = lng
                    MainActivity.cachedZoom = zoom

                    view.loadCyclingData()

                    view.checkCyclingCarPark()

                    val activity = view.activity
                    val mapFragment = view.mapFragment

                    val drawB = parkingSpaceImg
                    // initMarkers runs with the activity before any cycle marker set below is
                    // resized.
                    initMarkers(context = activity)

                    // Mode "on" shows the full layer, hides its "_along" layer and resizes the
                    // global marker set. Mode "along" does the reverse and resizes the named
                    // overlay from the activity's overlayManager. Any other value leaves both
                    // layers as they are. Scenes and hubs follow the same pattern.
                    if (Main.cycleToiletMode == "on") {
                        mapFragment.setLayerVisible("cycleToilets", true)
                        mapFragment.setLayerVisible("cycleToilets_along", false)
                        cycleToilets.updateImageSize(zoom)
                    }
                    else if (Main.cycleToiletMode == "along") {
                        mapFragment.setLayerVisible("cycleToilets", false)
                        mapFragment.setLayerVisible("cycleToilets_along", true)
                        activity.overlayManager.overlays.getOverlay("toilet").updateImageSize(zoom)
                    }

                    if (Main.cycleSceneMode == "on") {
                        mapFragment.setLayerVisible("cycleScenes", true)
                        mapFragment.setLayerVisible("cycleScenes_along", false)
                        cycleScenes.updateImageSize(zoom)
                    }
                    else if (Main.cycleSceneMode == "along") {
                        mapFragment.setLayerVisible("cycleScenes", false)
                        mapFragment.setLayerVisible("cycleScenes_along", true)
                        activity.overlayManager.overlays.getOverlay("scene").updateImageSize(zoom)
                    }

                    if (Main.cycleHubMode == "on") {
                        mapFragment.setLayerVisible("cycleHubs", true)
                        mapFragment.setLayerVisible("cycleHubs_along", false)
                        cycleHubs.updateImageSize(zoom)
                    }
                    else if (Main.cycleHubMode == "along") {
                        mapFragment.setLayerVisible("cycleHubs", false)
                        mapFragment.setLayerVisible("cycleHubs_along", true)
                        activity.overlayManager.overlays.getOverlay("hub").updateImageSize(zoom)
                    }

                    // Parking toggles no layers. "on" resizes the "cycParking" overlay and also
                    // applies Overlay.resizeForZoom to it, while "along" does both to the global
                    // cycleParkingSpace set.
                    if (Main.cycleParkingMode == "on") {
                        activity.overlayManager.overlays.getOverlay("cycParking").updateImageSize(zoom)
                        Overlay.resizeForZoom(activity.overlayManager.overlays.getOverlay("cycParking"), zoom)
                    }
                    else if (Main.cycleParkingMode == "along") {
                        cycleParkingSpace.updateImageSize(zoom)

                        Overlay.resizeForZoom(cycleParkingSpace, zoom)
                    }

                    // Origin and destination overlays are resized on every cycling move, whatever
                    // the modes.
                    activity.overlayManager.overlays.getOverlay("origin").updateImageSize(zoom)
                    activity.overlayManager.overlays.getOverlay("destination").updateImageSize(zoom)
                }
            }

            // === CyclingView ===
            12 -> {
                val view = target as CyclingView
                val mapZoom = MainActivity.cachedZoom

                MainActivity.cachedLat = lat
                MainActivity.cachedLng = lng
                MainActivity.cachedZoom = zoom

                view.map.loadWeather(view.activity, view.scope, view.weatherView.incidentsView)

                // The map refresh and driving location overlays run on every move, before the zoom
                // check.
                view.refreshMap()

                CyclingMapOverlays.setDrivingLocationOverlays(view.activity, view.map, lat, lng, zoom, true, "cyclingView", null)

                if (mapZoom != zoom) {
                    view.map.updateOverlays(
                        view.map,
                        zoom,
                        "cyclingView"
                    )

                    // Each marker's front size is updated with the new zoom and a fixed 26f.
                    if (view.markers.isNotEmpty()) {
                        for (marker in view.markers) {
                            marker.updateFrontSize(zoom, 26f)
                        }
                    }
                }
            }

            // === OblaLioView ===
            13 -> {
                val view = target as OblaLioView
                val mapZoom = MainActivity.cachedZoom

                MainActivity.cachedLat = lat
                MainActivity.cachedLng = lng
                MainActivity.cachedZoom = zoom

                // Both roadwork marker sets are resized on every move, while overlays refresh only
                // on a zoom change.
                view.roadworkMarkers.updateImageSize(zoom)
                view.roadworkBlueMarkers.updateImageSize(zoom)

                if (mapZoom != zoom) {
                    view.map.updateOverlays(
                        view.map,
                        zoom,
                        "oblaLioContentView"
                    )
                }
            }

            // === OblaLioView2 ===
            else -> {
                val view = target as OblaLioView2

                MainActivity.cachedLat = lat
                MainActivity.cachedLng = lng
                MainActivity.cachedZoom = zoom

                // The weather call passes mainView where other branches pass an incidents view,
                // and the marker reload has an empty tag.
                view.map.loadWeather(view.activity, view.scope, view.mainView)
                view.map.loadMarkersFromServer(view.map, false, "")
            }
        }
    }

    /**
     * Only codes 7, 14, 11 and 12 react to clicks; any other code ignores them. Code 14 here pairs
     * with the else branch of onMapMoved.
     */
    override fun onMapClick(lat: Double, lng: Double) {
        when (type) {

            // === HomeView ===
            7 -> {
                val view = target as HomeView

                val dialogP = LongPressDialog(view.activity)
                // findPtiRegion returns a triple: whether the point is in a region, plus the
                // region's mid and name; the latter two are put into the JSON only when it is
                // inside one.
                val geo = UiHelper.findPtiRegion(view.activity, lat, lng)
                val (isInRegions, mid, name) = geo
                val location = JSONObject()
                location.put("LAT", lat)
                location.put("LON", lng)
                location.put("TYPE","CLICK_HOME_MAP")
                if (isInRegions) {
                    location.put("mid", mid)
                    location.put("name", name)
                }
                // The action list is the same in both cases except that "PTI" is appended only
                // inside a region.
                dialogP.showDialog("homeView",
                    if (isInRegions) arrayListOf("ROUTE_SEARCH", "SET_ORIGIN", "BOOKMARK", "STREET_VIEW", "MAP_LOC", "PTI")
                    else arrayListOf("ROUTE_SEARCH", "SET_ORIGIN", "BOOKMARK", "STREET_VIEW", "MAP_LOC"),
                    location)
            }

            // === OblaLioView2 ===
            14 -> {
                val view = target as OblaLioView2

                // Without a connection the click does nothing: no loading dialog and no task.
                if(!UiHelper.checkConnection(view.activity)) {
                    return
                }
                view.activity.loadingDialog.showCustomLoading(view.activity.getString(R.string.general_loading), true)
                // The loading dialog is shown first, then a LocationTask with the point, 5 and the
                // view is posted 100 ms later on the activity's mainHandler.
                view.activity.mainHandler.postDelayed(LocationTask(lat, lng, 5, view), 100L)
            }

            // === RouteSearchView ===
            11 -> {
                val view = target as RouteSearchView

                // The loading dialog is shown before the LongPressDialog is built and opened.
                view.activity.loadingDialog.showCustomLoading(view.activity.getString(R.string.general_loading), true)

                val dialogP = LongPressDialog(view.activity)
                val geo = UiHelper.findPtiRegion(view.activity, lat, lng)
                val (isInRegions, mid, name) = geo
                val location = JSONObject()
                location.put("LAT", lat)
                location.put("LON", lng)
                location.put("TITLE","")

                if (isInRegions) {
                    location.put("mid", mid)
                    location.put("name", name)
                }

                // TYPE depends on the screen the user came from: "CyclingView" gives the cycling
                // route marker type, anything else the home map click type.
                if (view.previousView == "CyclingView") {
                    location.put("TYPE","CYCLING_ROUTE_MARKER")
                }
                else {
                    location.put("TYPE", "CLICK_HOME_MAP")
                }

                // The "DRIVE" menu offers INCLUDE_POINT in place of BOOKMARK and MAP_LOC; every
                // other menu gets the home view list. In both, "PTI" is added only inside a
                // region.
                dialogP.showDialog("routeSearchView",
                    if (view.currentMenu == "DRIVE") {
                        if (isInRegions) arrayListOf("ROUTE_SEARCH", "SET_ORIGIN", "INCLUDE_POINT", "STREET_VIEW", "PTI")
                        else arrayListOf("ROUTE_SEARCH", "SET_ORIGIN", "INCLUDE_POINT", "STREET_VIEW")
                    }
                    else {
                        if (isInRegions) arrayListOf("ROUTE_SEARCH", "SET_ORIGIN", "BOOKMARK", "STREET_VIEW", "MAP_LOC", "PTI")
                        else arrayListOf("ROUTE_SEARCH", "SET_ORIGIN", "BOOKMARK", "STREET_VIEW", "MAP_LOC")
                    },
                    location)
            }

            // === CyclingView ===
            12 -> {
                val view = target as CyclingView

                // Cycling clicks skip the region lookup, so "PTI" is never offered and no mid or
                // name is sent.
                val dialogP = LongPressDialog(view.activity)
                val location = JSONObject()
                location.put("LAT", lat)
                location.put("LON", lng)
                location.put("TYPE","CYCLING_MARKER")
                dialogP.showDialog("cyclingView", arrayListOf("ROUTE_SEARCH", "SET_ORIGIN", "BOOKMARK", "STREET_VIEW", "MAP_LOC"), location)
            }
        }
    }

    /**
     * Only code 6 reacts: the lambda gets the cached position from the last move, and only when
     * Main.maxColorValue equals 1.
     */
    override fun onMapIdle() {
        when (type) {
            // === MapEventLambda ===
            6 -> {
                val lambda = target as MapEventLambda

                if (Main.maxColorValue == 1) {
                    lambda(MainActivity.cachedLat, MainActivity.cachedLng)
                }
            }
        }
    }

    /**
     * Only code 1 reacts: the stamp it writes makes pending delayed reloads from earlier moves
     * skip their reload.
     */
    override fun onMapTimestamp() {
        when (type) {
            // === NearbyCarParkView ===
            1 -> {
                val view = target as NearbyCarParkView
                view.lastLocationTime = System.currentTimeMillis()
            }
        }
    }
}
