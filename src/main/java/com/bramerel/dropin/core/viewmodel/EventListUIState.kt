/*
 * Holds the events for a list screen and splits them into the first item and the rest when the
 * state is built.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.data.remote.model.Event

data class EventListUIState(
    val eventDatas: List<EventData> = emptyList(),
) {
    /**
     * With an empty list this is null and remainingEventDatas is empty.
     */
    val firstEventData = eventDatas.firstOrNull()
    val remainingEventDatas = eventDatas.drop(1)

    data class EventData(
        val id: String = "",
        val image: String? = null,
        val video: String? = null,
        val title: String = "",
        val address: String? = null,
        val description: String = "",
        val rawData: Event
    )
}
