package com.bramerel.dropin.core.data.remote.model

/**
 * A building as the map server returns it (api/v4/buildings).
 */
data class Building(
    val buildingId: String,
    val venueId: String,
    val name: StringWithLocale,
    val buildingName: StringWithLocale? = null,
    val description: StringWithLocale? = null,
    val address: Address = Address(),
    val bbox: Bbox,
    val labelCenter: Location,
    val defaultDisplayFloorId: String? = null,
    val floors: List<Floor> = emptyList(),
    val region: String = "",
    val photos: List<Photo>? = null,
)
