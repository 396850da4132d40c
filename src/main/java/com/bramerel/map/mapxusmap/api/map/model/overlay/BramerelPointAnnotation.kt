package com.bramerel.map.mapxusmap.api.map.model.overlay

import com.bramerel.map.mapxusmap.api.map.model.LatLng

/** A point annotation on the indoor map, drawn in the layer of the given id. */
class BramerelPointAnnotation(
    val id: Long,
    val position: LatLng,
    val floorId: String?,
    val bramerelPointAnnotationLayerId: String,
)
