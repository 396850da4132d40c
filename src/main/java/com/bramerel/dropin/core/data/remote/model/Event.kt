package com.bramerel.dropin.core.data.remote.model

/**
 * An event of the service centre (api/v3/events/aw).
 */
data class Event(
    val id: String,
    val venueId: String,
    val venueName: StringWithLocale = StringWithLocale(),
    val details: List<Detail> = emptyList(),
    val locations: List<Location> = emptyList(),
    val pois: List<PoiRef>? = null,
    val icons: List<Banner> = emptyList(),
    val banners: List<Banner>? = null,
    val videos: List<Video>? = null,
    val startDate: String = "",
    val endDate: String = "",
    val startTime: String = "",
    val endTime: String = "",
    /** ONGOING when the event has no fixed dates (or times) */
    val dateType: String? = null,
    val timeType: String? = null,
    val phone: String? = null,
    val email: String? = null,
) {
    /** a POI where the event takes place */
    data class PoiRef(val poiId: String)

    /** name and description in one language (en, zh-Hans, zh-Hant, ja, ko) */
    data class Detail(
        val language: String,
        val name: String? = null,
        val description: String? = null,
    )

    /** where the event takes place; type OUTDOOR has no indoor address */
    data class Location(
        val id: String,
        val lat: Double,
        val lon: Double,
        val buildingId: String? = null,
        val levelId: String? = null,
        val level: String? = null,
        val ordinal: String? = null,
        val type: String? = null,
    )

    data class Banner(
        val smallPhoto: String? = null,
        val mediumPhoto: String? = null,
        val largePhoto: String? = null,
    )

    data class Video(
        val url: String,
    )
}
