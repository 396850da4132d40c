package com.bramerel.dropin.api.interfaces

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.dropin.core.beans.Coordinate
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.beans.LocationInfo
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.marker.DropInMarker
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.marker.EventMarker
import com.bramerel.dropin.core.marker.PoiMarker
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import com.bramerel.map.mapxusmap.overlay.navi.RouteShortener
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharedFlow

interface IMapController {

    /**
     * The selected floor, or null.
     */
    val currentFloor: StateFlow<FloorInfo?>

    val currentBuilding: StateFlow<IndoorBuilding?>

    val currentLocation: StateFlow<LocationInfo?>

    val currentFollowUserMode: StateFlow<Int>

    /**
     * Clicks on the map outside any building.
     */
    val coordinateFromMapClick: SharedFlow<Coordinate>

    /** ids of the buildings clicked on the map */
    val buildingFromMapClick: SharedFlow<String>

    val eventFromMarkerClick: SharedFlow<DropInMarker>

    val poiFromMarkerClick: SharedFlow<PoiMarker>

    /**
     * Unlike the other state members, this is a plain value: the current location as a route
     * point, null while there is none.
     */
    val routeOrigin: RoutePlanningPoint?

    /** ids of the POIs clicked on the map */
    val poiFromMapClick: SharedFlow<String>

    val isNavigating: Boolean

    fun endNavigation()

    suspend fun drawRoute(dto: PathDto)

    fun removeRoute()

    /**
     * Takes an index into the navigation cards together with a floor id.
     */
    suspend fun focusOnRoute(navigationCardIndex: Int, floorId: String?)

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
        changeListener: RouteShortener.OnPathChangeListener?,
        driftsListener: () -> Unit
    )

    fun focusOnShareLocation(shareLocationInfo: ShareLocationInfo)

    fun removeShareLocationMarker(shareLocationInfo: ShareLocationInfo)

    fun addCurrentBuildingMarker(center: Pair<Double, Double>?)

    fun removeBuildingMarker()

    /**
     * The point at the centre of the map, as a tap there reports it: one value, then the flow
     * ends.
     */
    suspend fun getScreenCenterDirectPoint(): Flow<DirectPoint>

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
