package com.bramerel.map.mapxusmap.api.map

import com.bramerel.map.mapxusmap.api.map.interfaces.OnImplementBramerelMapReadyCallback

/** Puts the indoor map on a map view of some base-map library. */
abstract class MapViewProvider {
    abstract fun init()

    abstract fun onDestroy()

    abstract fun setBuildingAutoSwitch(open: Boolean)

    abstract fun setBuildingGestureSwitch(open: Boolean)

    abstract fun setCustomStyle(customStyle: String)

    abstract fun setLanguage(language: String)

    abstract fun setStyle(style: Int?)

    abstract fun getStyle(): Int?

    abstract fun getImplMapAsync(onMapReadyCallback: OnImplementBramerelMapReadyCallback)

    /** The indoor map, once ready. */
    fun getBramerelMapAsync(callback: (BramerelMap) -> Unit) {
        getImplMapAsync { impl -> impl?.let { callback(BramerelMap(it)) } }
    }
}
