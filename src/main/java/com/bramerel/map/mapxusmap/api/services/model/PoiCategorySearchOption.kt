package com.bramerel.map.mapxusmap.api.services.model

/** Which building (and floor) a POI category search looks in. */
class PoiCategorySearchOption {
    var buildingId: String? = null
        private set
    var floorId: String? = null
        private set

    fun buildingId(buildingId: String) = apply { this.buildingId = buildingId }

    fun floorId(floorId: String) = apply { this.floorId = floorId }
}
