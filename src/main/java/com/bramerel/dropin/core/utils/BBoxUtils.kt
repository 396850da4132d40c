package com.bramerel.dropin.core.utils

import com.bramerel.dropin.core.data.remote.model.Bbox
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds
import com.mapbox.mapboxsdk.geometry.LatLngBounds as MapboxLatLngBounds

object BBoxUtils {
    /** The bbox query parameter of the map server: "minLon,minLat,maxLon,maxLat". */
    fun generateBBoxString(bbox: Bbox): String = "${bbox.minLon},${bbox.minLat},${bbox.maxLon},${bbox.maxLat}"
}

object LatLngBoundUtils {
    fun convertToBbox(bounds: LatLngBounds): Bbox = Bbox(
        minLat = bounds.southwest.latitude,
        minLon = bounds.southwest.longitude,
        maxLat = bounds.northeast.latitude,
        maxLon = bounds.northeast.longitude,
    )

    fun convertToMapboxLatLngBounds(bbox: Bbox): MapboxLatLngBounds =
        MapboxLatLngBounds.from(bbox.maxLat, bbox.maxLon, bbox.minLat, bbox.minLon)

    /** A box of the map services, whichever order its corners were given in. */
    fun convertToMapboxLatLngBounds(bbox: com.bramerel.map.mapxusmap.api.services.model.Bbox): MapboxLatLngBounds =
        MapboxLatLngBounds.from(
            maxOf(bbox.minLat, bbox.maxLat), maxOf(bbox.minLon, bbox.maxLon),
            minOf(bbox.minLat, bbox.maxLat), minOf(bbox.minLon, bbox.maxLon)
        )
}
