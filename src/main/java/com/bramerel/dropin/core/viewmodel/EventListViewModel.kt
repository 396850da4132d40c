/*
 * Fetches a venue's events from the repository and publishes them as display records through a
 * read-only state flow. getEventsByVenueId wraps the fetch in sendLoading and sendNotLoading
 * inside viewModelScope, maps the results with toEventDatas and replaces eventDatas. A failed
 * fetch produces an empty list, not an error state.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.api.constant.getFullEventPhotoUrl
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.repository.EventRepository
import com.bramerel.dropin.core.utils.getAddressWithLocale
import com.bramerel.dropin.core.utils.getDescriptionWithLocale
import com.bramerel.dropin.core.utils.getNameWithLocale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class EventListViewModel(
    app: Application,
    private val eventRepository: EventRepository
) : BaseViewModel(app) {
    private val _state = MutableStateFlow(EventListUIState())
    val state: StateFlow<EventListUIState> = _state.asStateFlow()

    fun getEventsByVenueId(venueId: String) {
        // An empty venueId returns at once, with no loading signal and no state change.
        if (venueId.isEmpty()) return

        viewModelScope.launch {
            sendLoading()
            val eventsResult = eventRepository.getEventByVenueId(venueId)
            // On failure getOrDefault gives an empty list, which clears any previously shown
            // events. Null entries are dropped.
            val newEventDatas = eventsResult.getOrDefault(listOf()).filterNotNull().toEventDatas()

            // Skip the state update when the scope was cancelled meanwhile
            if (isActive) {
                _state.update { state ->
                    state.copy(
                        eventDatas = newEventDatas
                    )
                }
                sendNotLoading()
            }
        }
    }

    /**
     * Image and video use only the first banner and the first video. A missing one becomes an
     * empty string before getFullEventPhotoUrl. Address is null when there is no location or the
     * first location's type is "OUTDOOR". Otherwise it uses that location's level.
     */
    private fun List<Event>.toEventDatas(): List<EventListUIState.EventData> {
        return map {
            EventListUIState.EventData(
                id = it.id,
                image = it.banners?.firstOrNull()?.mediumPhoto.orEmpty().getFullEventPhotoUrl(),
                video = it.videos?.firstOrNull()?.url.orEmpty().getFullEventPhotoUrl(),
                title = it.getNameWithLocale(),
                address = it.locations.firstOrNull()
                    ?.takeUnless { location -> location.type == "OUTDOOR" }
                    ?.let { location -> it.getAddressWithLocale(location.level) },
                description = it.getDescriptionWithLocale(),
                rawData = it
            )
        }
    }

}
