package com.bramerel.map.mapxusmap.api.map

import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.Poi
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

/** The indoor map of a map view: venues, buildings and floors over the base map. */
class BramerelMap(private val impl: IBramerelMap) : IBramerelMap by impl {

    fun interface OnFloorChangedListener {
        fun onFloorChange(venue: Venue?, indoorBuilding: IndoorBuilding?, floorInfo: FloorInfo?)
    }

    fun interface OnBuildingChangeListener {
        fun onBuildingChange(indoorBuilding: IndoorBuilding?)
    }

    fun interface OnIndoorPoiClickListener {
        fun onIndoorPoiClick(poi: Poi)
    }

    fun interface OnMapClickedListener {
        fun onMapClick(latLng: LatLng, floorInfo: FloorInfo?, building: IndoorBuilding?, venue: Venue?)
    }

    fun interface OnFollowUserModeChangedListener {
        fun onFollowUserModeChanged(mode: Int)
    }
}
