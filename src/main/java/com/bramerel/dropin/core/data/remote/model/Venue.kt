package com.bramerel.dropin.core.data.remote.model

/**
 * A venue (a site of one or more buildings) as the map server returns it (api/v4/venues).
 */
data class Venue(
    val id: String,
    val name: StringWithLocale,
    val description: StringWithLocale? = null,
    val address: Address = Address(),
    val bbox: Bbox,
    val labelCenter: Location,
    val buildings: List<Building> = emptyList(),
    val defaultBuilding: String? = null,
    val region: String = "",
    val icon: String? = null,
    val photos: List<Photo>? = null,
    val openingHours: String? = null,
    val businessStatus: BusinessStatus? = null,
    val phone: String? = null,
    val website: String? = null,
) {
    data class Building(
        val id: String,
        val venueId: String,
        val name: StringWithLocale,
        val buildingName: StringWithLocale? = null,
        val address: Address = Address(),
        val floors: List<Floor> = emptyList(),
        val bbox: Bbox? = null,
    )
}
