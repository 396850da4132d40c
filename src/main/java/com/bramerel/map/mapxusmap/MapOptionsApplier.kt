package com.bramerel.map.mapxusmap

import com.mapbox.mapboxsdk.maps.MapboxMap
import com.bramerel.map.mapxusmap.api.map.model.BramerelMapOptions

/** Applies the options the indoor map starts with. */
class MapOptionsApplier(private val mapboxMap: MapboxMap, private val indoorMap: IndoorMapImpl?) {
    fun applyOptions(options: BramerelMapOptions) {
        options.floorSwitchMode?.toIntOrNull()?.let { indoorMap?.setFloorSwitchMode(it) }
    }
}
