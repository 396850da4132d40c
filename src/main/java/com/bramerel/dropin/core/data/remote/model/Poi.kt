package com.bramerel.dropin.core.data.remote.model

import com.bramerel.dropin.core.utils.getAddressWithLocale
import com.bramerel.dropin.core.utils.getString

/**
 * A point of interest as the map server returns it (api/v3/pois and api/v4/pois).
 */
data class Poi(
    val poiId: String,
    val name: StringWithLocale,
    val venueId: String,
    val buildingId: String = "",
    val floor: String? = null,
    val floorId: String = "",
    val location: Location,
    val defaultCategory: String = "",
    val category: List<String>? = null,
    val description: String? = null,
    val descriptions: StringWithLocale? = null,
    val icon: String? = null,
    val photos: List<Photo>? = null,
    val distance: Double? = null,
    val openingHours: String? = null,
    val specialHours: List<SpecialHours>? = null,
    val serviceHours: List<ServiceHours>? = null,
    val businessStatus: BusinessStatus? = null,
    val email: String? = null,
    val phone: String? = null,
    val website: String? = null,
    val address: Address = Address(),
) {
    /** house number and street in the app's language; empty when the POI has no address */
    fun getFullAddress(): String = address.getAddressWithLocale()
        ?.let { listOfNotNull(it.housenumber, it.street).joinToString(" ") }.orEmpty()

    val nameWithLocale: String
        get() = name.getString()

    val descriptionWithLocale: String
        get() = descriptions?.getString() ?: description ?: ""

    /** hours as "HH:mm-HH:mm[,HH:mm-HH:mm]" between the two dates (yyyy-MM-dd) */
    data class SpecialHours(
        val startDate: String,
        val endDate: String,
        val hours: String? = null,
    )

    data class ServiceHours(
        val category: String? = null,
        val hours: String = "",
        val phone: String = "",
    )
}
