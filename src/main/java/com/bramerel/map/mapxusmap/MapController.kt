package com.bramerel.map.mapxusmap

import com.mapbox.mapboxsdk.maps.MapboxMap
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.model.BramerelMapState

/**
 * Applies the indoor selection to the base map: the floor on show, whether outdoor features are
 * hidden and whether sites other than the selected one are masked. The choices are kept in the
 * map state and applied again after a style change (refresh).
 */
class MapController(private val mapboxMap: MapboxMap, private val mapState: BramerelMapState) {
    private var shownFloor: Triple<String, String, FloorInfo?>? = null
    private var styleChanging = false

    fun selectFloor(venueId: String, buildingId: String, floorInfo: FloorInfo?) {
        shownFloor = Triple(venueId, buildingId, floorInfo)
        if (buildingId.isNotEmpty()) mapState.selectedFloor = floorInfo
    }

    fun setOutdoorVisibility(isHiddenOutdoor: Boolean, force: Boolean) {
        if (force || mapState.isHiddenOutdoor != isHiddenOutdoor) mapState.isHiddenOutdoor = isHiddenOutdoor
    }

    fun setMaskNonSelectedSite(isMaskNonSelectedSite: Boolean, maskColor: Int?, maskOpacity: Float?) {
        mapState.isMaskNonSelectedSite = isMaskNonSelectedSite
    }

    fun onStyleChanging() {
        styleChanging = true
    }

    fun refresh() {
        styleChanging = false
        shownFloor?.let { (venueId, buildingId, floor) -> selectFloor(venueId, buildingId, floor) }
    }

    fun destroy() {
        shownFloor = null
    }
}
