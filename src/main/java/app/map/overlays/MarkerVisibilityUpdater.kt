/*
 * Refreshes the nearby public-transport markers for the current view and position, then the
 * driving-location overlays. update() reads the visibility flags from preferences into Main's
 * shared fields and builds a map from marker type to visibility. It then does one of two things:
 * it fetches nearby stops through NearbyMarkers when the position has moved far enough or
 * forceUpdate is set, or it rebuilds markers from MapLayerController.cachedMarkers. It shares
 * three pieces of state with MapLayerController: the last origin, the cached marker list and the
 * tracked markers. The fetch callback replaces the cache, so later calls that stay within the
 * threshold redraw what the last fetch returned.
 */
package app.map.overlays

import app.map.marker.Overlay
import app.map2.MapOverlayController
import app.model2.ConfigValue
import app.nearby2.NearbyMarkers
import app.transport.model.TaxiStationMarker
import com.galbefen.Main
import com.galbefen.MainActivity
import app.util2.UiHelper

/**
 * Holds the parameters of one refresh; latitude and longitude are the new position, compared
 * against the stored origin, and forceUpdate skips the distance test.
 */
class MarkerVisibilityUpdater(
    private val viewName: String,
    private val activity: MainActivity,
    private val map: MapOverlayController,
    private val latitude: Double,
    private val longitude: Double,
    private val forceUpdate: Boolean,
    private val zoomLevel: Int,
) {
    fun update() {
        // The three parking and traffic-sign views skip all transport-marker work, but they still
        // reach the driving-overlay step at the end of update().
        if (viewName != "onStreetParkingView" &&
            viewName != "nearByCarParkView" &&
            viewName != "TrafficSignView"
        ) {
            // The search radius comes from the route cache, or 256 when the key is missing; it
            // goes unchanged to the stop search and is scaled for the movement test.
            val maxDistance =
                if (Main.routeCache["NEARBY_ROUTE_DIST"] == null) {
                    256.toDouble()
                } else {
                    (Main.routeCache["NEARBY_ROUTE_DIST"] as ConfigValue).value.toDouble()
                }
            // Distance in degrees the map must move before markers are fetched again
            val threshold = maxDistance / 222000
            // The shared origin is overwritten with the new position before the comparison, so the
            // old values are copied out first; each call is measured against the previous call's
            // position, not against the last fetch.
            val previousLocation = MapLayerController.originLatLng
            val oldLat = previousLocation.latitude
            val oldLng = previousLocation.longitude
            previousLocation.longitude = longitude
            previousLocation.latitude = latitude
            // Preferences are read again on every call. Enable and filter flags default to true,
            // as Main reads the enable flags at the start; the routing flags default to false.
            Main.ptBusEnable = UiHelper.getSharedPreferencesBoolean(activity, "PT-Bus", true)
            Main.ptGmbEnable = UiHelper.getSharedPreferencesBoolean(activity, "PT-GMB", true)
            Main.ptMtrEnable = UiHelper.getSharedPreferencesBoolean(activity, "PT-MTR", true)
            Main.ptLrtEnable = UiHelper.getSharedPreferencesBoolean(activity, "PT-LRT", true)
            Main.ptFerryEnable = UiHelper.getSharedPreferencesBoolean(activity, "PT-Ferry", true)
            Main.ptTramEnable = UiHelper.getSharedPreferencesBoolean(activity, "PT-Tram", true)
            Main.ptPeakTramEnable = UiHelper.getSharedPreferencesBoolean(activity, "PT-Peak-Tram", true)
            Main.ptResidentsServiceEnable = UiHelper.getSharedPreferencesBoolean(activity, "PT-Residents-Service", true)
            Main.ptCrossHarborTaxiEnable = UiHelper.getSharedPreferencesBoolean(activity, "PT-Cross-Harbor-Taxi", true)
            Main.ptTaxiUrbanEnable = UiHelper.getSharedPreferencesBoolean(activity, "PT-Taxi-Urban", true)
            Main.ptTaxiNtEnable = UiHelper.getSharedPreferencesBoolean(activity, "PT-Taxi-NT", true)
            Main.ptTaxiNtUrbanEnable = UiHelper.getSharedPreferencesBoolean(activity, "PT-Taxi-NT-Urban", true)
            Main.ptTaxiLantauEnable = UiHelper.getSharedPreferencesBoolean(activity, "PT-Taxi-Lantau", true)
            // When Main.fleetTaxiEnabled is off, the fleet flags are forced to false without
            // reading the preference, which keeps "fleet taxi" hidden in both maps below.
            Main.ptTaxiFleetEnable = if (Main.fleetTaxiEnabled) UiHelper.getSharedPreferencesBoolean(activity, "PT-Taxi-Fleet", true) else false
            Main.ptBusFilter = UiHelper.getSharedPreferencesBoolean(activity, "PT-Bus-Filter", true)
            Main.ptGmbFilter = UiHelper.getSharedPreferencesBoolean(activity, "PT-GMB-Filter", true)
            Main.ptMtrFilter = UiHelper.getSharedPreferencesBoolean(activity, "PT-MTR-Filter", true)
            Main.ptLrtFilter = UiHelper.getSharedPreferencesBoolean(activity, "PT-LRT-Filter", true)
            Main.ptFerryFilter = UiHelper.getSharedPreferencesBoolean(activity, "PT-Ferry-Filter", true)
            Main.ptTramFilter = UiHelper.getSharedPreferencesBoolean(activity, "PT-Tram-Filter", true)
            Main.ptPeakTramFilter = UiHelper.getSharedPreferencesBoolean(activity, "PT-Peak-Tram-Filter", true)
            Main.ptResidentsServiceFilter = UiHelper.getSharedPreferencesBoolean(activity, "PT-Residents-Service-Filter", true)
            Main.ptCrossHarborTaxiFilter = UiHelper.getSharedPreferencesBoolean(activity, "PT-Cross-Harbor-Taxi-Filter", true)
            Main.ptTaxiUrbanFilter = UiHelper.getSharedPreferencesBoolean(activity, "PT-Taxi-Urban-Filter", true)
            Main.ptTaxiNtFilter = UiHelper.getSharedPreferencesBoolean(activity, "PT-Taxi-NT-Filter", true)
            Main.ptTaxiNtUrbanFilter = UiHelper.getSharedPreferencesBoolean(activity, "PT-Taxi-NT-Urban-Filter", true)
            Main.ptTaxiLantauFilter = UiHelper.getSharedPreferencesBoolean(activity, "PT-Taxi-Lantau-Filter", true)
            Main.ptTaxiFleetFilter = if (Main.fleetTaxiEnabled) UiHelper.getSharedPreferencesBoolean(activity, "PT-Taxi-Fleet-Filter", true) else false
            Main.ptRoutingBus = UiHelper.getSharedPreferencesBoolean(activity, "PT-Routing-Bus", false)
            Main.ptRoutingGmb = UiHelper.getSharedPreferencesBoolean(activity, "PT-Routing-Gmb", false)
            // TransportView uses the filter flags and adds an "mtr-exit" entry tied to the MTR
            // filter; other views use the enable flags and have no "mtr-exit" key, so those
            // markers resolve to hidden through the ?: false lookups.
            val typeVisibility =
                if (viewName == "TransportView") {
                    mapOf(
                        "bus" to Main.ptBusFilter,
                        "gmb" to Main.ptGmbFilter,
                        "mtr" to Main.ptMtrFilter,
                        "mtr-exit" to Main.ptMtrFilter,
                        "lrt" to Main.ptLrtFilter,
                        "tram" to Main.ptTramFilter,
                        "peak tram" to Main.ptPeakTramFilter,
                        "rs" to Main.ptResidentsServiceFilter,
                        "ferry" to Main.ptFerryFilter,
                        "urban taxi" to Main.ptTaxiUrbanFilter,
                        "nt taxi" to Main.ptTaxiNtFilter,
                        "lantau taxi" to Main.ptTaxiLantauFilter,
                        "nt urban taxi" to Main.ptTaxiNtUrbanFilter,
                        "xh taxi" to Main.ptCrossHarborTaxiFilter,
                        "fleet taxi" to Main.ptTaxiFleetFilter,
                    )
                } else {
                    mapOf(
                        "bus" to Main.ptBusEnable,
                        "gmb" to Main.ptGmbEnable,
                        "mtr" to Main.ptMtrEnable,
                        "lrt" to Main.ptLrtEnable,
                        "tram" to Main.ptTramEnable,
                        "peak tram" to Main.ptPeakTramEnable,
                        "rs" to Main.ptResidentsServiceEnable,
                        "ferry" to Main.ptFerryEnable,
                        "urban taxi" to Main.ptTaxiUrbanEnable,
                        "nt taxi" to Main.ptTaxiNtEnable,
                        "lantau taxi" to Main.ptTaxiLantauEnable,
                        "nt urban taxi" to Main.ptTaxiNtUrbanEnable,
                        "xh taxi" to Main.ptCrossHarborTaxiEnable,
                        "fleet taxi" to Main.ptTaxiFleetEnable,
                    )
                }
            // Crossing the threshold on either axis triggers a fetch; with the default 256 the
            // threshold is 256 / 222000 ≈ 0.00115 degrees, so a latitude change of 0.002 fetches,
            // while 0.0005 on both axes reuses the cache.
            if (Math.abs(latitude - oldLat) >= threshold ||
                Math.abs(longitude - oldLng) >= threshold ||
                forceUpdate
            ) {
                // Hidden types are cleared at once; visible types keep their current markers until
                // the asynchronous result arrives.
                for ((type, visible) in typeVisibility) {
                    if (!visible) {
                        map.removeMarkersByType(type)
                    }
                }

                // When every type is hidden, no request is made and cachedMarkers keeps its
                // previous contents.
                if (typeVisibility.values.any { it }) {
                    NearbyMarkers.loadNearbyStops(
                        activity,
                        Main.languageCode,
                        latitude,
                        longitude,
                        maxDistance,
                        viewName,
                        { _: ArrayList<TaxiStationMarker>, lists: List<*> ->
                            val markerList = lists.filterIsInstance<Overlay>()
                            // The cache is replaced with this result, so later calls that stay
                            // within the threshold redraw these markers.
                            MapLayerController.cachedMarkers = markerList
                            for (newMarker in markerList) {
                                val stopType = newMarker.type
                                map.addMarkerList(newMarker)
                                // A type that is missing from typeVisibility is still added to the
                                // map, but its layer is hidden.
                                val markerVisible = typeVisibility[stopType] ?: false
                                map.setLayerVisible(stopType, markerVisible)
                                val markerAlreadyVisible = typeVisibility[stopType] ?: false
                                UiHelper.logDebug("[pt marker] fromView: $viewName | type: $stopType | $markerAlreadyVisible")
                            }
                        },
                    )
                }
            } else {
                // Every type in the map is removed, visible or not, before the cache is added
                // back, so each layer follows the current flags; types outside the map keep
                // whatever markers they already had.
                for ((type, _) in typeVisibility) {
                    map.removeMarkersByType(type)
                }
                for (newMarker in MapLayerController.cachedMarkers) {
                    val markerType = newMarker.type
                    map.addMarkerList(newMarker)
                    val markerVisible = typeVisibility[markerType] ?: false
                    map.setLayerVisible(markerType, markerVisible)
                    val markerAlreadyVisible = typeVisibility[markerType] ?: false
                    UiHelper.logDebug("[pt marker] resize fromView: $viewName | type: $markerType | $markerAlreadyVisible")
                }
                // Outside TransportView, tracked markers are redrawn and shown whenever MTR is
                // enabled, whatever typeVisibility says.
                if (viewName != "TransportView") {
                    if (Main.ptMtrEnable) {
                        for (marker in MapLayerController.trackedMarkers) {
                            val markerType = marker.type

                            // Each tracked marker's type is cleared before that marker is re-added
                            // and made visible unconditionally.
                            map.removeMarkersByType(markerType)
                            map.addMarkerList(marker)
                            map.setLayerVisible(markerType, true)
                        }
                    }
                }
            }
        }
        // Runs for every view except TransportView and routeDetailView, including the three views
        // skipped above, and passes zoomLevel and forceUpdate through.
        if (viewName != "TransportView" && viewName != "routeDetailView") {
            MapLayerController.setDrivingLocationOverlays(
                activity,
                map,
                latitude,
                longitude,
                zoomLevel,
                forceUpdate,
                viewName,
                null,
            )
        }
    }
}
