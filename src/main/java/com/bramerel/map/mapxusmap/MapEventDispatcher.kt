package com.bramerel.map.mapxusmap

import android.util.Log
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.Poi
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import java.util.concurrent.CopyOnWriteArrayList

/** Hands the indoor map's events to the listeners added through BramerelMap. */
class MapEventDispatcher {
    val floorListeners = CopyOnWriteArrayList<BramerelMap.OnFloorChangedListener>()
    val buildingListeners = CopyOnWriteArrayList<BramerelMap.OnBuildingChangeListener>()
    val poiClickListeners = CopyOnWriteArrayList<BramerelMap.OnIndoorPoiClickListener>()
    val mapClickListeners = CopyOnWriteArrayList<BramerelMap.OnMapClickedListener>()
    val followUserModeListeners = CopyOnWriteArrayList<BramerelMap.OnFollowUserModeChangedListener>()

    fun dispatchIndoorPoiClick(poi: Poi?) {
        poi ?: return
        poiClickListeners.forEach { it.onIndoorPoiClick(poi) }
    }

    fun dispatchMapClick(latLng: LatLng, floorInfo: FloorInfo?, indoorBuilding: IndoorBuilding?, venue: Venue?) =
        mapClickListeners.forEach { it.onMapClick(latLng, floorInfo, indoorBuilding, venue) }

    /** The id form of a click; no listener takes ids, so it is only logged. */
    fun dispatchMapClick(latLng: LatLng?, venueId: String?, buildingId: String?, floorCode: String?) {
        Log.d(TAG, "map click $latLng venue:$venueId building:$buildingId floor:$floorCode")
    }

    /** Long clicks have no listener on the map; they are only logged. */
    fun dispatchMapLongClick(latLng: LatLng, floorInfo: FloorInfo?, indoorBuilding: IndoorBuilding?, venue: Venue?) {
        Log.d(TAG, "map long click $latLng building:${indoorBuilding?.buildingId} floor:${floorInfo?.code}")
    }

    fun dispatchMapLongClick(latLng: LatLng?, venueId: String?, buildingId: String?, floorCode: String?) {
        Log.d(TAG, "map long click $latLng venue:$venueId building:$buildingId floor:$floorCode")
    }

    fun dispatchFloorChange(venue: Venue?, indoorBuilding: IndoorBuilding?, floorInfo: FloorInfo?) =
        floorListeners.forEach { it.onFloorChange(venue, indoorBuilding, floorInfo) }

    fun dispatchBuildingChange(indoorBuilding: IndoorBuilding?) =
        buildingListeners.forEach { it.onBuildingChange(indoorBuilding) }

    fun dispatchFollowUserModeChange(mode: Int) = followUserModeListeners.forEach { it.onFollowUserModeChanged(mode) }

    private companion object {
        const val TAG = "MapEventDispatcher"
    }
}
