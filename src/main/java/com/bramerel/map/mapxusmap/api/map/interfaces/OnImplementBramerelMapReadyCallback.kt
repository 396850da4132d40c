package com.bramerel.map.mapxusmap.api.map.interfaces

/** Called once the map view provider's indoor map is ready. */
fun interface OnImplementBramerelMapReadyCallback {
    fun onBramerelMapReady(bramerelMap: IBramerelMap?)
}
