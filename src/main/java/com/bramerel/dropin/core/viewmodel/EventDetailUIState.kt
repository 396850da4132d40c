/*
 * Holds the immutable state of an event detail screen as a data class whose every field has a
 * default, so a no-argument instance is a valid empty state.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.Poi

/**
 * The event, latlng, floorInfo and isOpen fields default to null, the other flags to false, and
 * pois to an empty list.
 */
data class EventDetailUIState(
    val event: EventData? = null,
    val latlng: Pair<Double, Double>? = null,
    val floorInfo: String? = null,
    val pois: List<Poi> = emptyList(),
    val isOpen: Boolean? = null,
    val isPH: Boolean = false,
    val isShowDate: Boolean = false,
    val isShowTime: Boolean = false,
) {
    /**
     * Text fields default to empty strings rather than null, except address and videoUrl; photos
     * is nullable but starts as an empty list, and rawData can carry the Event value itself.
     */
    data class EventData(
        val id: String = "",
        val title: String = "",
        val address: String? = null,
        val description: String = "",
        val date: String = "",
        val time: String = "",
        val photos: List<Event.Banner>? = emptyList(),
        val videoUrl: String? = null,
        val hasContact: Boolean = false,
        val rawData: Event? = null
    )
}
