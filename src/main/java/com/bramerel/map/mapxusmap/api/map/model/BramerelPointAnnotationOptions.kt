package com.bramerel.map.mapxusmap.api.map.model

/** Where a point annotation stands, and on which floor (none: every floor). */
class BramerelPointAnnotationOptions {
    var position: LatLng? = null
        private set
    var floorId: String? = null
        private set

    fun setPosition(position: LatLng): BramerelPointAnnotationOptions = apply { this.position = position }

    fun setFloorId(floorId: String?): BramerelPointAnnotationOptions = apply { this.floorId = floorId }
}
