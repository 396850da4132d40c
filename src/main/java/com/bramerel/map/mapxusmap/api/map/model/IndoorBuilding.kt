package com.bramerel.map.mapxusmap.api.map.model

import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

/**
 * A building shown on the map, with its floors from the lowest to the highest and the names in each
 * language.
 */
class IndoorBuilding(
    val buildingId: String,
    val venueId: String,
    val floors: List<FloorInfo>? = null,
    val buildingName: String? = null,
    val nameEn: String? = null,
    val nameCn: String? = null,
    val nameZh: String? = null,
    val nameJa: String? = null,
    val nameKo: String? = null,
) {
    /** the floor codes in the order of floors */
    val floorNames: Array<String>
        get() = floors?.map { it.code }?.toTypedArray() ?: emptyArray()
}

/** A venue shown on the map. */
class Venue(val id: String, val buildings: List<IndoorBuilding> = emptyList())

/** A point of interest tapped on the map. */
class Poi(
    val id: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val buildingId: String? = null,
    val floor: String? = null,
)
