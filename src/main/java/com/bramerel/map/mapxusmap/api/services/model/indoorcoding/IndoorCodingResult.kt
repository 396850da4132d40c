package com.bramerel.map.mapxusmap.api.services.model.indoorcoding

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

/** The building and floor found at a point. */
class IndoorCodingResult(val building: IndoorBuilding, val floor: FloorInfo)
