package com.bramerel.map.mapxusmap

import android.content.Context
import com.mapbox.mapboxsdk.maps.MapView
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.model.BramerelMapState

/**
 * Selects the building and floor the indoor map shows. A newly selected building opens on the
 * floor last shown in it (or its venue, by the switch mode), else its ground floor.
 */
class IndoorBuildingSelector(
    private val context: Context,
    private val mapState: BramerelMapState,
    private val mapView: MapView,
    private val listener: IndoorStateListener,
) {
    fun selectBuilding(building: IndoorBuilding?) {
        building?.let { mapState.buildings[it.buildingId] = it }
        mapState.selectedBuilding = building
        listener.onBuildingSelected(building)
        if (building == null) {
            mapState.selectedFloor = null
            return
        }
        listener.onIndoorBuildingChanged(building)
        val floors = building.floors.orEmpty()
        if (floors.isEmpty()) return
        val remembered = if (mapState.switchMode == 101) mapState.venueFloorMap[building.venueId]
        else mapState.buildingFloorMap[building.buildingId]
        val index = floors.indexOfFirst { it.ordinal.toString() == remembered }
            .takeIf { it >= 0 } ?: floors.indexOfFirst { it.ordinal == 0 }.coerceAtLeast(0)
        selectFloor(index)
    }

    fun selectFloor(position: Int) {
        val building = mapState.selectedBuilding ?: return
        building.floors?.getOrNull(position)?.let {
            mapState.buildingFloorMap[building.buildingId] = it.ordinal.toString()
            mapState.venueFloorMap[building.venueId] = it.ordinal.toString()
        }
        listener.onFloorSelected(position)
    }

    fun selectBuildings(buildings: List<IndoorBuilding>) {
        buildings.forEach { mapState.buildings[it.buildingId] = it }
        listener.onBuildingsChanged(buildings)
    }
}
