package com.bramerel.map.mapxusmap.api.map.interfaces

import androidx.core.graphics.Insets
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.BramerelUiSettings
import com.bramerel.map.mapxusmap.api.map.model.BramerelPointAnnotationOptions
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelPointAnnotation
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider

/** The indoor map a map view provider implements; BramerelMap hands it to apps. */
interface IBramerelMap {
    /** The buildings loaded so far, by id. */
    val buildings: Map<String, IndoorBuilding>
    val selectedBuildingId: String?
    val selectedFloor: FloorInfo?
    val bramerelUiSettings: BramerelUiSettings

    /** 0 none, 2 follow the user, 8 follow the user and their heading. */
    var followUserMode: Int

    fun selectVenueById(venueId: String, zoomMode: Int, edgeInsets: Insets?)
    fun selectBuildingById(buildingId: String, zoomMode: Int, edgeInsets: Insets?)
    fun selectFloorById(floorId: String, zoomMode: Int, edgeInsets: Insets?)

    /** 101 keeps the floor per venue, 102 per building. */
    fun setFloorSwitchMode(mode: Int)

    fun setLocationProvider(provider: IndoorLocationProvider)

    fun addBramerelPointAnnotation(options: BramerelPointAnnotationOptions): BramerelPointAnnotation
    fun removeBramerelPointAnnotation(annotation: BramerelPointAnnotation)

    fun addOnFloorChangedListener(listener: BramerelMap.OnFloorChangedListener)
    fun removeOnFloorChangedListener(listener: BramerelMap.OnFloorChangedListener)
    fun addOnBuildingChangeListener(listener: BramerelMap.OnBuildingChangeListener)
    fun removeOnBuildingChangeListener(listener: BramerelMap.OnBuildingChangeListener)
    fun addOnIndoorPoiClickListener(listener: BramerelMap.OnIndoorPoiClickListener)
    fun removeOnIndoorPoiClickListener(listener: BramerelMap.OnIndoorPoiClickListener)
    fun addOnMapClickedListener(listener: BramerelMap.OnMapClickedListener)
    fun removeOnMapClickedListener(listener: BramerelMap.OnMapClickedListener)
    fun addOnFollowUserModeChangedListener(listener: BramerelMap.OnFollowUserModeChangedListener)

    fun onResume()
    fun onPause()
}
