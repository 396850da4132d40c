package com.bramerel.map.mapxusmap.model

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

/** What the indoor map shows and remembers: its style, selection and loaded venues and buildings. */
class BramerelMapState {
    var styleUrl: String? = null
    var isHiddenOutdoor = false
    var isMaskNonSelectedSite = false
    /** 101 keeps the selected floor per venue, 102 per building */
    var switchMode = 102
    /** whether the selected building follows the camera */
    var switchingEnabled = false
    var selectedBuilding: IndoorBuilding? = null
    var selectedFloor: FloorInfo? = null
    val venues = mutableMapOf<String, Venue>()
    val buildings = mutableMapOf<String, IndoorBuilding>()
    /** the last floor ordinal shown per venue id, and per building id */
    val venueFloorMap = mutableMapOf<String, String>()
    val buildingFloorMap = mutableMapOf<String, String>()

    fun isSwitchingEnabled() = switchingEnabled
}
