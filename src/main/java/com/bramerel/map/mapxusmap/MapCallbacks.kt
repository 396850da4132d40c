package com.bramerel.map.mapxusmap

/** What the indoor map works with besides the base map: its selector, view settings and controller. */
class MapCallbacks(
    val selector: IndoorBuildingSelector,
    val viewSettings: MapViewSettings,
    val mapController: MapController?,
)
