/*
 * Holds indoor building records and a count, defaulting to an empty list and zero.
 */
package com.bramerel.map.mapxusmap.services.model

import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo

internal data class IndoorBuildingDataResult(
    var buildings: List<IndoorBuildingInfo> = listOf(),
    val total: Int = 0
)
