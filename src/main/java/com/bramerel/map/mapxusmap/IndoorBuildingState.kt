package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding

/** The selected building and the code of its floor on show. */
class IndoorBuildingState(val building: IndoorBuilding) {
    var floorName: String? = null
}
