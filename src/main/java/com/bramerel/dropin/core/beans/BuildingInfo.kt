/*
 * Flattens building data from either the map SDK's IndoorBuildingInfo or the remote Building model
 * into one BuildingInfo, with a locale-specific name and display address.
 */
package com.bramerel.dropin.core.beans

import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.ui.util.getDisplayString
import com.bramerel.dropin.core.utils.getAddressWithLocale
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo

data class BuildingInfo(
    val buildingId: String,
    val venueId: String,
    val buildingName: String,
    val buildingAddress: String,
)

/**
 * A missing address becomes an empty string rather than null.
 */
fun IndoorBuildingInfo.toBuildingInfo() = BuildingInfo(
    buildingId,
    venueId,
    getNameWithLocale(),
    getAddressWithLocale()?.getDisplayString()?:""
)

fun Building.toBuildingInfo() = BuildingInfo(
    this.buildingId,
    this.venueId,
    this.getNameWithLocale() ?: "",
    this.getAddressWithLocale()?.getDisplayString() ?: ""
)
