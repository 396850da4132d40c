package com.bramerel.map.mapxusmap.positioning

import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

/** A location fix inside a building: the building id, the floor code and the floor. */
class IndoorLocation @JvmOverloads constructor(
    var building: String?,
    var floor: String?,
    var latitude: Double,
    var longitude: Double,
    var floorInfo: FloorInfo? = null,
) {
    var accuracy: Float = 0f

    /** A fix of an android location on a building's floor (its code). */
    constructor(location: android.location.Location, building: String?, floor: String?) :
        this(building, floor, location.latitude, location.longitude)

    override fun toString() = "IndoorLocation(building=$building, floor=$floor, latitude=$latitude, longitude=$longitude)"
}
