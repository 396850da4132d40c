package com.bramerel.dropin.api.interfaces

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.marker.EventMarker
import com.bramerel.dropin.core.marker.PoiMarker
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import com.bramerel.map.mapxusmap.overlay.navi.RouteShortener
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharedFlow

interface IMapController {

    /**
     * Holds a map entry keyed by String, or null.
     */
    val currentFloor: StateFlow<Map.Entry<String, *>?>

    val currentBuilding: StateFlow<*>

    val currentLocation: StateFlow<LatLng?>

    val currentFollowUserMode: StateFlow<Int>

    /**
     * Both halves of the pair are the Mapbox LatLng type, because the unqualified LatLng here is
     * the imported Mapbox class. The whole pair may be null.
     */
    val coordinateFromMapClick: SharedFlow<Pair<LatLng, com.mapbox.mapboxsdk.geometry.LatLng>?>

    val buildingFromMapClick: SharedFlow<*>

    val eventFromMarkerClick: SharedFlow<*>

    val poiFromMarkerClick: SharedFlow<*>

    /**
     * Unlike the other state members, this is a plain non-null value.
     */
    val routeOrigin: RoutePlanningPoint

    val poiFromMapClick: SharedFlow<*>

    val isNavigating: Boolean

    fun endNavigation()

    suspend fun drawRoute(dto: PathDto)

    fun removeRoute()

    /**
     * Takes an index into the navigation cards together with a floor id.
     */
    suspend fun focusOnRoute(navigationCardIndex: Int, floorId: String)

    fun moveCameraByLatLng(latLng: LatLng)

    fun moveCameraByBounds(bounds: LatLngBounds)

    fun moveToPoi(poi: Poi)

    fun switchFloor(floorId: String)

    fun switchBuilding(buildingId: String)
    fun switchVenue(venueId: String)

    fun setFollowUserMode(mode: Int)

    fun addPermanentPointAnnotations(pointAnnotations: List<PointAnnotation>)

    fun updatePointAnnotations(vararg poiMarkers: PoiMarker)

    fun updateEventAnnotations(vararg eventMarker: EventMarker)

    /**
     * Start navigation with the required path
     *
     * @param pathDto：navigation route
     * @param changeListener： called when the navigation path changes
     * @param driftsListener： called when the user drifts from the path
     */
    fun startNavigation(
        pathDto: PathDto,
        changeListener: RouteShortener.OnPathChangeListener,
        driftsListener: () -> Unit
    )

    fun focusOnShareLocation(shareLocationInfo: ShareLocationInfo)

    fun removeShareLocationMarker(shareLocationInfo: ShareLocationInfo)

    fun addCurrentBuildingMarker(center: Pair<Double, Double>)

    fun removeBuildingMarker()

/**
 * Uses the Bramerel LatLng type, not the Mapbox one used elsewhere in this interface, and that
 * LatLng may be null.
 */
suspend fun getScreenCenterDirectPoint(): Flow<Pair<com.bramerel.map.mapxusmap.api.map.model.LatLng?, *>>

    /**
     * latLng is the Bramerel LatLng type, and floorId may be null. markerUrl carries both icon
     * addresses from IconUrls.
     */
    data class PointAnnotation(
        val latLng: com.bramerel.map.mapxusmap.api.map.model.LatLng,
        val floorId: String?,
        val id: String,
        val markerUrl: IconUrls
    )
}
