/*
 * Refreshes the map of one screen after its settings change; execute is the entry point. Each
 * branch casts target to its view type, clears or reloads that map's markers and overlays, and
 * calls refreshMapSettings on the map, in most branches as the last step. The TransportView branch
 * first writes every public transport filter held in Main to shared preferences. It then reloads
 * nearby routes around MainActivity's default coordinates.
 */
package app.transport

import com.galbefen.Main
import com.galbefen.MainActivity
import app.base.BaseTask
import holder.PoiLocationView
import app.bottommenu.RouteActionCallback
import app.bottommenu.RouteDetailView
import app.carpark3.NearbyCarParkView
import app.carpark3.OnStreetParkingView
import app.home.HomeView
import app.map.overlays.MapLayerController
import app.map2.MapOverlayController
import app.routesearch.RouteSearchP2PDetailPresenter
import app.routesearch.RouteSearchView
import app.util2.UiHelper

/**
 * Mode picks the target type: 0 TransportView, 1 NearbyCarParkView, 2 OnStreetParkingView, 3
 * RouteDetailView, 4 HomeView, 5 PoiLocationView, 6 RouteSearchP2PDetailPresenter, anything
 * else RouteSearchView. A mismatch throws ClassCastException.
 */
class ViewUpdateTask(
    private val mode: Int,
    private val target: Any
) : BaseTask() {

    /**
     * Each call runs exactly one branch and caches nothing. Every call therefore repeats the full
     * refresh and, in mode 0, rewrites all the preferences.
     */
    override fun execute() {
        when (mode) {
            0 -> {
                val view = target as TransportView
                // Every Main filter flag is written under its own PT- key before any map refresh
                // starts.
                UiHelper.setSharedPreferencesBoolean(
                    view.activity,
                    "PT-Bus-Filter",
                    Main.busFilter
                )
                UiHelper.setSharedPreferencesBoolean(
                    view.activity,
                    "PT-GMB-Filter",
                    Main.gmbFilter
                )
                UiHelper.setSharedPreferencesBoolean(
                    view.activity,
                    "PT-MTR-Filter",
                    Main.mtrFilter
                )
                UiHelper.setSharedPreferencesBoolean(
                    view.activity,
                    "PT-LRT-Filter",
                    Main.lrtFilter
                )
                UiHelper.setSharedPreferencesBoolean(
                    view.activity,
                    "PT-Ferry-Filter",
                    Main.ferryFilter
                )
                UiHelper.setSharedPreferencesBoolean(
                    view.activity,
                    "PT-Tram-Filter",
                    Main.tramFilter
                )
                UiHelper.setSharedPreferencesBoolean(
                    view.activity,
                    "PT-Peak-Tram-Filter",
                    Main.peakTramFilter
                )
                UiHelper.setSharedPreferencesBoolean(
                    view.activity,
                    "PT-Residents-Service-Filter",
                    Main.residentsServiceFilter
                )
                UiHelper.setSharedPreferencesBoolean(
                    view.activity,
                    "PT-Cross-Harbor-Taxi-Filter",
                    Main.crossHarborTaxiFilter
                )
                UiHelper.setSharedPreferencesBoolean(
                    view.activity,
                    "PT-Taxi-Urban-Filter",
                    Main.taxiUrbanFilter
                )
                UiHelper.setSharedPreferencesBoolean(
                    view.activity,
                    "PT-Taxi-NT-Filter",
                    Main.taxiNtFilter
                )
                UiHelper.setSharedPreferencesBoolean(
                    view.activity,
                    "PT-Taxi-NT-Urban-Filter",
                    Main.taxiNtUrbanFilter
                )
                UiHelper.setSharedPreferencesBoolean(
                    view.activity,
                    "PT-Taxi-Lantau-Filter",
                    Main.taxiLantauFilter
                )

                // the fleet taxi filter is only saved when fleet taxi is enabled
                if (Main.fleetTaxiEnabled) {
                    UiHelper.setSharedPreferencesBoolean(
                        view.activity,
                        "PT-Taxi-Fleet-Filter",
                        Main.taxiFleetFilter
                    )
                }

                // Overlays refresh under the TransportView tag. Nearby routes then reload at
                // MainActivity's default coordinates, with a StopListCallback to receive the
                // result.
                view.map.refreshOverlaysAsync(view.map, "TransportView")
                view.loadNearbyRoutes(
                    MainActivity.defaultLatitude, MainActivity.defaultLongitude,
                    StopListCallback(view)
                )

                view.map.refreshMapSettings()
            }
            1 -> {
                val view = target as NearbyCarParkView
                // Car park overlays refresh under the nearByCarParkView tag before
                // updateFromMainCoords and the settings refresh run.
                view.map.refreshOverlaysAsync(
                    view.map,
                    "nearByCarParkView"
                )

                view.updateFromMainCoords()

                view.map.refreshMapSettings()
            }
            2 -> {
                val view = target as OnStreetParkingView
                // On-street parking redraws its own map and filter text, then has
                // MapLayerController refresh the map for the activity.
                view.refreshMap()

                view.updateFilterText()

                MapLayerController.refreshMap(
                    view.activity,
                    view.map
                )

                view.map.refreshMapSettings()
            }
            3 -> {
                val view = target as RouteDetailView

                // Both marker sets are cleared before overlays reload, so markers drawn earlier on
                // this map do not stay behind.
                view.map.clearMarkers()

                view.map.clearOverlayMarkers()

                view.map.refreshOverlaysAsync(view.map, "")

                // In test mode the route line is reloaded. An empty routeId is treated as 0, and
                // any other value goes through toInt, which throws NumberFormatException if it is
                // not numeric. Outside test mode the route line layer is only hidden.
                if (UiHelper.isTestMode()) {
                    view.loadRouteLine(
                        if (view.routeId != "") view.routeId.toInt() else 0, view.routeSeq,
                        view.routeType, RouteActionCallback(view, 1)
                    )
                } else {
                    view.map.setLayerVisible(view.routeLine.name, false)
                }
                view.fixOverlays()

                view.map.refreshMapSettings()
            }
            4 -> {
                val view = target as HomeView
                // The home view wipes all overlays and markers, then reloads the overlays, walking
                // layers, traffic speed layer and the getPtiOverlay overlay. It applies overlays
                // at MainActivity.defaultZoom before resetting its expanded view.
                view.map.clearAllOverlays()

                view.map.clearMarkers()

                view.map.clearOverlayMarkers()

                view.map.refreshOverlaysAsync(
                    view.map,
                    "homeView"
                )
                // The walking layers switched on are fetched (getWalkingMapLayer) and shown.
                app.map.overlays.WalkingLayerLoader(view.activity, view.map, "homeView").load()

                MapLayerController.updateTrafficSpeedLayer(
                    view.activity,
                    view.map
                )
                view.map.getPtiOverlay(view.activity)
                view.map.updateOverlays(
                    view.map,
                    MainActivity.defaultZoom, "homeView"
                )

                view.resetExpandView()

                view.map.refreshMapSettings()
            }
            5 -> {
                val binding = target as PoiLocationView
                // binding.map is cast to MapOverlayController for each call, so it must be one.
                // Markers load from the server before overlays refresh under the POIMapView tag.
                val map = binding.map as MapOverlayController
                map.loadMarkersFromServer(map, true, "POIMapView")
                val map2 = binding.map as MapOverlayController
                map2.refreshOverlaysAsync(map2, "POIMapView")
                (binding.map as MapOverlayController).refreshMapSettings()
            }
            6 -> {
                val presenter = target as RouteSearchP2PDetailPresenter
                // The point-to-point detail clears markers and reloads overlays and settings
                // first. Its marker groups and lines are set on the map view afterwards, so those
                // clears do not remove them.
                presenter.mapOverlayController.clearMarkers()
                presenter.mapOverlayController.clearOverlayMarkers()
                presenter.mapOverlayController.refreshOverlaysAsync(
                    presenter.mapOverlayController,
                    ""
                )

                presenter.mapOverlayController.refreshMapSettings()

                // Eleven marker collections (three legs, two interchanges, start, end, on, off,
                // onF, offF) and seven lines (four walk lines and three route lines) are passed in
                // one call.
                presenter.mapOverlayController.mapView.setMarkers(
                    listOf(
                        presenter.leg1MarkerGroup, presenter.leg2MarkerGroup, presenter.leg3MarkerGroup,
                        presenter.interchangeMarkerGroup1, presenter.interchangeMarkerGroup2,
                        presenter.startMarkerList, presenter.endMarkerList, presenter.onMarkerList,
                        presenter.offMarkerList, presenter.onFMarkerList, presenter.offFMarkerList
                    ),
                    arrayOf(
                        presenter.walkLine1, presenter.walkLine2,
                        presenter.walkLine3, presenter.walkLineDest,
                        presenter.routeLine1, presenter.routeLine2, presenter.routeLine3
                    ).toList(),
                    true,
                    512
                )


                presenter.getOnLocs


            }
            else -> {
                // Any other mode treats target as a RouteSearchView and reloads its mapFragment's
                // server markers and overlays under the routeSearchView tag.
                val view = target as RouteSearchView
                view.mapFragment.loadMarkersFromServer(view.mapFragment, true, "routeSearchView")
                view.mapFragment.refreshOverlaysAsync(view.mapFragment, "routeSearchView")
                view.mapFragment.refreshMapSettings()
            }
        }
    }
}
