/*
 * Extension functions on RoutePlanningPoint that measure its distance to a bounding box's center
 * and test whether it lies inside a box, for two Bbox types.
 */
package com.bramerel.dropin.core.utils

import com.mapbox.mapboxsdk.geometry.LatLng
import com.bramerel.map.mapxusmap.api.services.model.Bbox
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint

internal fun RoutePlanningPoint.distanceTo(bbox: Bbox): Double {
    val point = LatLng(lat.toDouble(), lon.toDouble())
    // The center is the plain average of the min and max latitude and longitude.
    val center = LatLng((bbox.maxLat + bbox.minLat) / 2, (bbox.maxLon + bbox.minLon) / 2)
    return point.distanceTo(center)
}

internal fun RoutePlanningPoint.distanceTo(bbox: com.bramerel.dropin.core.data.remote.model.Bbox): Double {
    val point = LatLng(lat.toDouble(), lon.toDouble())
    val center = LatLng((bbox.maxLat + bbox.minLat) / 2, (bbox.maxLon + bbox.minLon) / 2)
    return point.distanceTo(center)
}

internal fun RoutePlanningPoint.isIn(bbox: com.bramerel.dropin.core.data.remote.model.Bbox): Boolean {
    val lat = lat.toDouble()
    val lon = lon.toDouble()
    // Both ranges are inclusive, so a point on an edge counts as inside.
    return (lat in bbox.minLat..bbox.maxLat) && (lon in bbox.minLon..bbox.maxLon)
}
