package com.bramerel.map.mapxusmap

import android.content.Context
import com.mapbox.mapboxsdk.maps.MapView

/** Sets up the map view for the indoor map: it takes taps and long taps. */
class MapViewSettings(private val context: Context) {
    fun configure(mapView: MapView) {
        mapView.isClickable = true
        mapView.isLongClickable = true
    }
}
