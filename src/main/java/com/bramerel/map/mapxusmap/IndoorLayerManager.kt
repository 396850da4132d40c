package com.bramerel.map.mapxusmap

import android.util.Log
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

/**
 * Keeps track of the building, the floor and its outline the indoor layers show. The base map's
 * style has no indoor layers here, so nothing more is drawn.
 */
class IndoorLayerManager {
    var shownBuilding: IndoorBuilding? = null
        private set
    var shownFloor: FloorInfo? = null
        private set
    var outlinedFloor: FloorInfo? = null
        private set
    var buildings: List<IndoorBuilding> = emptyList()
        private set

    fun showFloor(venue: Venue?, building: IndoorBuilding, floor: FloorInfo) {
        shownBuilding = building
        shownFloor = floor
        Log.d(TAG, "show floor ${floor.code} of ${building.buildingId} in ${venue?.id}")
    }

    fun showFloorOutline(venue: Venue?, building: IndoorBuilding, floor: FloorInfo) {
        outlinedFloor = floor
    }

    fun updateBuilding(building: IndoorBuilding?) {
        shownBuilding = building
        if (building == null) {
            shownFloor = null
            outlinedFloor = null
        }
    }

    fun updateBuildings(buildings: List<IndoorBuilding>?) {
        this.buildings = buildings.orEmpty()
    }

    private companion object {
        const val TAG = "IndoorLayerManager"
    }
}
