package com.bramerel.dropin.core.data.remote.model

/**
 * Envelope of every map server and service centre answer: the payload sits in result.
 */
data class MapServerResult<T>(
    val code: Int = 0,
    val message: String? = null,
    val result: T,
)

data class RichPoiResult(
    val total: Int = 0,
    val pois: List<Poi> = emptyList(),
)

data class RichVenueResult(
    val total: Int = 0,
    val venues: List<Venue> = emptyList(),
)

data class RichBuildingResult(
    val total: Int = 0,
    val buildings: List<Building> = emptyList(),
)

data class EventResult(
    val total: Int = 0,
    val eventList: List<Event> = emptyList(),
)

/**
 * One node of the category tree; child holds the sub-categories.
 */
data class CategoryTreeResult(
    val id: String = "",
    val category: String,
    val title: StringWithLocale,
    val child: List<CategoryTreeResult> = emptyList(),
)
