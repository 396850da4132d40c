package com.bramerel.map.mapxusmap.overlay.model

import com.bramerel.map.mapxusmap.api.map.model.LatLng
import kotlin.math.min

/**
 * Represent a bramerel line segment which contains the start and end LatLng and
 * the index in the path instruction of the line segment belongs to
 *
 * @property latLngStart LatLng of the start point of the line segment
 * @property latLngEnd LatLng of the end point of the line segment
 * @property instructionIndex the index in the path instruction of the line segment belongs to
 */
class BramerelLineSegment(
    val latLngStart: LatLng,
    val latLngEnd: LatLng,
    val instructionIndex: Int
) {
    /**
     * Returns a distance, not a point. It is the smaller of the distance to the start and the
     * distance to the perpendicular foot, and the foot counts only when it falls strictly inside
     * the segment. The end is never measured directly.
     */
    fun closestPointToThePointIncludeStart(point: LatLng): Double {
        val factor = projectionFactorOfThePoint(point)
        val distanceToStart = latLngStart.distanceTo(point)
        if (factor > 0.0 && factor < 1.0) {
            val projection = projectionOfThePoint(point)
            return min(distanceToStart, projection.distanceTo(point))
        }
        return distanceToStart
    }

    fun closestPointToThePointIncludeStartEnd(point: LatLng): Double {
        val factor = projectionFactorOfThePoint(point)
        val distanceToStart = latLngStart.distanceTo(point)
        val distanceToEnd = latLngEnd.distanceTo(point)
        if (factor > 0.0 && factor < 1.0) {
            val projection = projectionOfThePoint(point)
            val shortestPoint = min(distanceToStart, distanceToEnd)
            return min(shortestPoint, projection.distanceTo(point))
        }
        return min(distanceToStart, distanceToEnd)
    }

    /**
     * Projection factor of point given to the current line
     * 0 for closer to the latLngStart
     * 1 for closer to the latLngEnd
     *
     * @param latLng
     * @return
     */
    fun projectionFactorOfThePoint(latLng: LatLng): Double {
        if (latLng == latLngStart) {
            return 0.0
        } else if (latLng == latLngEnd) {
            return 1.0
        }
        val diffLat = latLngEnd.latitude - latLngStart.latitude
        val diffLon = latLngEnd.longitude - latLngStart.longitude
        val segMagnitudeSquared = diffLat * diffLat + diffLon * diffLon
        // Zero-length segments, as built for one-coordinate instructions, would divide by zero.
        // They report 0, so the point maps onto the start.
        if (segMagnitudeSquared <= 0)
            return 0.0
        // This is a planar dot product in degrees and is not clamped: below 0 lies before the
        // start, above 1 past the end. For example, start (0,0), end (0,2) and point (1,1) give
        // 2/4 = 0.5.
        return ((latLng.latitude - latLngStart.latitude) * diffLat + (latLng.longitude - latLngStart.longitude) * diffLon) / segMagnitudeSquared
    }

    /**
     * Projection of the given point to the current line
     *
     * @param latLng
     * @return
     */
    fun projectionOfThePoint(latLng: LatLng): LatLng {
        if (latLng == latLngStart || latLng == latLngEnd) {
            return latLng
        }
        val projectionFactor = projectionFactorOfThePoint(latLng)
        return LatLng(
            latLngStart.latitude + projectionFactor * (latLngEnd.latitude - latLngStart.latitude),
            latLngStart.longitude + projectionFactor * (latLngEnd.longitude - latLngStart.longitude)
        )
    }

    fun projectionOfThePointTheStartTheEnd(point: LatLng): LatLng {
        val factor = projectionFactorOfThePoint(point)
        val distanceToStart = latLngStart.distanceTo(point)
        val distanceToEnd = latLngEnd.distanceTo(point)
        if (factor > 0.0 && factor < 1.0) {
            val projectionOfThePoint = projectionOfThePoint(point)
            val tempDistance = projectionOfThePoint.distanceTo(point)

            // When distances tie, the projection wins, then the end, then the start.
            return when (min(distanceToStart, min(distanceToEnd, tempDistance))) {
                tempDistance -> {
                    projectionOfThePoint
                }
                distanceToEnd -> {
                    latLngEnd
                }
                distanceToStart -> {
                    latLngStart
                }
                else -> {
                    projectionOfThePoint
                }
            }
        } else {
            // When both distances tie, the end wins.
            return when (min(distanceToStart, distanceToEnd)) {
                distanceToEnd -> {
                    latLngEnd
                }
                distanceToStart -> {
                    latLngStart
                }
                else -> {
                    latLngEnd
                }
            }
        }
    }
}
