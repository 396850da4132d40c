/*
 * Loads one event by id into a read-only state flow for a detail screen, and fills in its points
 * of interest in a separate coroutine. getEventsByEventId fetches the event, starts the POI load,
 * asks the venue repository for a region PH state, picks a location and writes one combined state
 * copy. fetchPoiDatas changes only the pois field. Both writes use update with a copy of the
 * current value, so neither overwrites the other's fields whichever finishes first.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.R
import com.bramerel.dropin.api.constant.getFullEventPhotoUrl
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.repository.EventRepository
import com.bramerel.dropin.core.data.remote.repository.PoiRepository
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.utils.getAddressWithLocale
import com.bramerel.dropin.core.utils.getDescriptionWithLocale
import com.bramerel.dropin.core.utils.getNameWithLocale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class EventDetailViewModel(
    app: Application,
    private val eventRepository: EventRepository,
    private val poiRepository: PoiRepository,
    private val venueRepository: VenueRepository,
) : BaseViewModel(app) {
    /**
     * Only this class writes the state; observers get the read-only view below.
     */
    private val _state = MutableStateFlow(EventDetailUIState())
    val state = _state.asStateFlow()

    /**
     * Every "-" in the dates becomes "/", and each time keeps its first five characters, e.g.
     * "09:30:00" becomes "09:30", so times must be at least five characters long. The address is
     * built only when a floor is given. The contact flag is true when phone or email is non-null.
     */
    private fun Event.toEventData(floor: String?): EventDetailUIState.EventData {
        val app = getApplication<Application>()

        return EventDetailUIState.EventData(
            id,
            getNameWithLocale(),
            floor?.let { getAddressWithLocale(floor) },
            getDescriptionWithLocale(),
            app.getString(
                R.string.opening_hours_range_template,
                startDate.replace("-", "/"),
                endDate.replace("-", "/")
            ),
            app.getString(
                R.string.opening_hours_range_template,
                startTime.substring(0, 5),
                endTime.substring(0, 5)
            ),
            banners,
            getFullEventPhotoUrl(videos?.firstOrNull()?.url ?: ""),
            phone != null || email !== null,
            this
        )
    }

    /**
     * Does nothing when the event or its pois list is null; a failed fetch stores an empty list.
     */
    private fun fetchPoiDatas(event: Event?) {
        event?.pois?.map { it.poiId }?.toTypedArray()?.let { poiIds ->
            viewModelScope.launch {
                val pois = poiRepository.getRichPoiByIds(*poiIds).getOrElse { emptyList() }
                // Skips the write once the scope has been cancelled.
                if (isActive) _state.update {
                    it.copy(
                        pois = pois
                    )
                }
            }
        }
    }

    fun getEventsByEventId(eventId: String, locationId: String?) {
        // An empty id returns before loading starts.
        if (eventId.isEmpty()) return
        viewModelScope.launch {
            sendLoading()
            // A failed fetch gives null, and the state is still written with event null and every
            // flag false.
            val event = eventRepository.getEventByEventId(eventId).getOrNull()
            fetchPoiDatas(event)
            val ONGOING = "ONGOING"
            val ongoing =
                event?.dateType == ONGOING && event.timeType == ONGOING
            val hasContact =
                event?.let { venueRepository.checkVenueRegionPHState(it.venueId, getDateTime()).getOrNull() }
                    ?: false
            // Falls back to the first location when the requested one is missing
            val location = if (locationId != null) {
                event?.locations?.find { it.id == locationId }
            } else {
                null
            } ?: event?.locations?.firstOrNull()
            val showDate = event?.dateType?.let {
                it != ONGOING
            } ?: false
            val showTime = event?.timeType?.let {
                it != ONGOING
            } ?: false
            if (isActive) {
                _state.update { current ->
                    current.copy(
                        // Outdoor locations carry no floor for the address
                        event = event?.toEventData(
                            if (location != null && location.type != "OUTDOOR") {
                                // The level string becomes the floor passed to the address
                                // formatter.
                                location.level
                            } else null
                        ),
                        latlng = location?.let { Pair(it.lat, it.lon) },
                        floorInfo = location?.levelId,
                        isOpen = ongoing,
                        isPH = hasContact,
                        isShowDate = showDate,
                        isShowTime = showTime
                    )
                }
                // Loading is cleared only if the coroutine is still active.
                sendNotLoading()
            }
        }
    }
}
