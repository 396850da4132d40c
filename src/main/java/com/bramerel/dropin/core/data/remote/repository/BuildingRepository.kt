package com.bramerel.dropin.core.data.remote.repository

import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds

interface BuildingRepository {
    /** Whether dateTime is a public holiday in the building's region. */
    suspend fun checkBuildingRegionPHState(buildingId: String, dateTime: String): Result<Boolean>

    suspend fun getAllBuildingsInBounds(keyword: String, latLngBounds: LatLngBounds): Result<List<Building>>

    suspend fun getBuildingDetailById(buildingId: String): Result<Building>
}
