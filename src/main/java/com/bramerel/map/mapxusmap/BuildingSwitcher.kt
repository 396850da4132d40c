package com.bramerel.map.mapxusmap

import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.model.BramerelMapState

/**
 * Reads taps and camera moves on the map for the indoor map: taps and long taps are reported with
 * the indoor place under them (none, as the base map holds no indoor features), and each camera
 * stop reports its zoom.
 */
class BuildingSwitcher(
    private val mapView: MapView,
    private val mapboxMap: MapboxMap,
    private val mapState: BramerelMapState,
    private val mapClickListener: MapClickListener,
) {
    private var gestureSwitch = true
    private var lastBuilding: IndoorBuilding? = null

    private val clickListener = MapboxMap.OnMapClickListener { point ->
        mapClickListener.onMapClick(LatLng(point.latitude, point.longitude), null as FloorInfo?, null, null)
        false
    }
    private val longClickListener = MapboxMap.OnMapLongClickListener { point ->
        mapClickListener.onMapLongClick(LatLng(point.latitude, point.longitude), null as FloorInfo?, null, null)
        false
    }
    private val cameraIdleListener = MapboxMap.OnCameraIdleListener {
        mapClickListener.onZoomChanged(mapboxMap.cameraPosition.zoom)
    }

    fun start() {
        mapboxMap.addOnMapClickListener(clickListener)
        mapboxMap.addOnMapLongClickListener(longClickListener)
        mapboxMap.addOnCameraIdleListener(cameraIdleListener)
    }

    fun release() {
        mapboxMap.removeOnMapClickListener(clickListener)
        mapboxMap.removeOnMapLongClickListener(longClickListener)
        mapboxMap.removeOnCameraIdleListener(cameraIdleListener)
    }

    /** Whether the selected building follows the camera. */
    fun setAutoSwitch(open: Boolean) {
        mapState.switchingEnabled = open
    }

    /** Whether a tap on a building selects it. */
    fun setGestureSwitch(open: Boolean) {
        gestureSwitch = open
    }

    /** With gestures on, a building the camera moved onto becomes the selected one. */
    fun onBuildingChanged(building: IndoorBuilding) {
        if (gestureSwitch && mapState.switchingEnabled && building.buildingId != lastBuilding?.buildingId) {
            lastBuilding = building
            mapClickListener.onIndoorBuildingSelected(building)
        }
    }
}
