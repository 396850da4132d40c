package com.bramerel.map.mapxusmap.api.services.model.planning

import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng

/** The answer of the route service: status 0 is success, routeResponseDto then holds the paths. */
class RoutePlanningResult(
    val status: Int,
    val error: String? = null,
    val routeResponseDto: RouteResponseDto? = null,
)

class RouteResponseDto(val paths: List<PathDto> = emptyList())

/** A line as GeoJSON coordinates, each [lon, lat]. */
class PathPoints(val coordinates: Array<DoubleArray> = emptyArray())

/**
 * One route: distance in metres, time in milliseconds, the points along it and the instructions,
 * each of which covers the points of its interval.
 */
class PathDto(
    val distance: Double = 0.0,
    val time: Long = 0,
    val bbox: List<Double> = emptyList(),
    val points: PathPoints = PathPoints(),
    var indoorPoints: List<IndoorLatLng> = emptyList(),
    var instructions: List<InstructionDto> = emptyList(),
    val requestPoints: List<RoutePlanningPoint> = emptyList(),
    val floorNameMap: Map<String, String> = emptyMap(),
)

/**
 * One step of a route. sign tells the turn or connector (4 = finish); interval is the first and
 * last index of the step's points in the path.
 */
class InstructionDto(
    var sign: Int = 0,
    var interval: Array<Int> = arrayOf(0, 0),
    val distance: Double = 0.0,
    val time: Long = 0,
    val text: String = "",
    val type: String = "",
    val venueId: String? = null,
    val buildingId: String? = null,
    val floorId: String? = null,
    val floor: String? = null,
    val ordinal: String? = null,
    val indoorPoints: List<IndoorLatLng> = emptyList(),
)

/** A route request through the points in order, first the start and last the destination. */
class RoutePlanningQueryRequest(val points: List<RoutePlanningPoint?>) {
    var vehicle: String = ""
    var locale: String = ""
}

/** The older two-point route request. */
class RoutePlanningRequest(
    val fromLat: Double?,
    val fromLon: Double?,
    val toLat: Double?,
    val toLon: Double?,
)
