package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding

/** Told when the selection of the indoor map changes. */
interface IndoorStateListener {
    /** position: the index of the floor in the selected building's floors */
    fun onFloorSelected(position: Int)

    fun onBuildingSelected(indoorBuilding: IndoorBuilding?)

    fun onBuildingsChanged(buildings: List<IndoorBuilding>?)

    fun onIndoorBuildingChanged(indoorBuilding: IndoorBuilding)
}
