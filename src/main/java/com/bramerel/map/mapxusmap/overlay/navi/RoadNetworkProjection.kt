package com.bramerel.map.mapxusmap.overlay.navi

import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.positioning.IndoorLocation

/** Snaps a location onto the route's segments on its floor. */
object RoadNetworkProjection {
    /**
     * The location moved onto the nearest segment of the path under key (a floor id, or
     * "outdoor"); null when that floor has no segment within maximumDrift metres.
     */
    @JvmStatic
    fun getProjectedResult(path: NavigationPathDto, location: IndoorLocation, key: String, maximumDrift: Double): IndoorLocation? {
        val point = LatLng(location.latitude, location.longitude)
        val nearest = path.getlineSegmentWithKey(key)
            ?.minByOrNull { it.closestPointToThePointIncludeStartEnd(point) } ?: return null
        if (nearest.closestPointToThePointIncludeStartEnd(point) > maximumDrift) return null
        val projected = nearest.projectionOfThePointTheStartTheEnd(point)
        return IndoorLocation(location.building, location.floor, projected.latitude, projected.longitude, location.floorInfo)
            .also { it.accuracy = location.accuracy }
    }
}
