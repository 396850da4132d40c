package com.bramerel.map.mapxusmap.api.services.model.venue

import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo

/** A venue as the map services return it, with its buildings. */
class VenueInfo(
    val id: String,
    val buildings: List<IndoorBuildingInfo> = emptyList(),
)
