package com.bramerel.map.mapxusmap.overlay.navi

import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.positioning.IndoorLocation

/**
 * Shortens the route as the user walks it: each projected location cuts off the points already
 * passed, and the listener gets the path that remains.
 */
class RouteShortener(
    private val naviPathDto: NavigationPathDto,
    private val pathDto: PathDto,
    private val indoorPoints: List<IndoorLatLng>,
) {
    private var listener: OnPathChangeListener? = null
    private var passed = 0

    fun interface OnPathChangeListener {
        fun onPathChange(pathDto: PathDto?)
    }

    fun setOnPathChangeListener(listener: OnPathChangeListener?) {
        this.listener = listener
    }

    /**
     * Cuts the path at the indoor point nearest to location (on the same floor when the floor is
     * known); floorId overrides the location's floor. Points never come back once passed.
     */
    fun cutFromTheLocationProjection(location: IndoorLocation?, floorId: String?) {
        if (location == null || indoorPoints.isEmpty()) return
        val floor = floorId ?: location.floorInfo?.id
        val nearest = indoorPoints.indices.drop(passed)
            .filter { floor == null || indoorPoints[it].floorId == null || indoorPoints[it].floorId == floor }
            .minByOrNull {
                val p = indoorPoints[it]
                val dLat = p.lat - location.latitude
                val dLon = p.lon - location.longitude
                dLat * dLat + dLon * dLon
            } ?: return
        if (nearest == passed) return
        passed = nearest
        listener?.onPathChange(
            PathDto(
                distance = pathDto.distance,
                time = pathDto.time,
                bbox = pathDto.bbox,
                points = pathDto.points,
                indoorPoints = indoorPoints.subList(nearest, indoorPoints.size),
                instructions = pathDto.instructions.filter { it.interval[1] >= nearest },
                requestPoints = pathDto.requestPoints,
                floorNameMap = pathDto.floorNameMap,
            )
        )
    }
}
