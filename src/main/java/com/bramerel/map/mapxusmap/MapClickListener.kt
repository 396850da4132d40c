package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.Poi
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

/** Gestures on the map, as the building switcher reads them. */
interface MapClickListener {
    fun onVenuesLoaded(venues: Collection<Venue>?)
    fun onIndoorPoiClick(poi: Poi?)
    fun onMapClick(latLng: LatLng, floorInfo: FloorInfo?, indoorBuilding: IndoorBuilding?, venue: Venue?)
    fun onMapLongClick(latLng: LatLng, floorInfo: FloorInfo?, indoorBuilding: IndoorBuilding?, venue: Venue?)
    fun onIndoorBuildingSelected(indoorBuilding: IndoorBuilding?)
    fun onMapClick(latLng: LatLng?, venueId: String?, buildingId: String?, floorCode: String?)
    fun onMapLongClick(latLng: LatLng?, venueId: String?, buildingId: String?, floorCode: String?)
    fun onIndoorBuildingsSelected(indoorBuildings: List<IndoorBuilding>)
    fun onZoomChanged(zoom: Double)
}
