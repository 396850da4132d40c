/*
 * Fetches events through the authenticated service API, sending the device's zone id with each
 * request, and wraps every outcome in a Result so thrown errors become failures. Events returned
 * by the POI and venue lookups are stored in a 50-entry LRU cache keyed by event id, which the
 * single-event lookup checks first.
 */
package com.bramerel.dropin.core.data.remote.repository

import android.util.LruCache
import com.bramerel.dropin.core.data.remote.api.AuthedServiceCenterApi
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.EventResult
import com.bramerel.dropin.core.data.remote.model.MapServerResult
import com.bramerel.dropin.core.utils.getZoneId

class EventRepositoryImpl(
    private val authedServiceCenterApi: AuthedServiceCenterApi,
) : EventRepository {
    private val cache = LruCache<String, Event>(50)

    override suspend fun getEventByEventId(eventId: String): Result<Event> = runCatching {
        // A cache hit skips the network call entirely; on a miss the fetched event is returned but
        // not put into the cache.
        cache[eventId] ?: authedServiceCenterApi.getEventsByEventId(
            eventId = eventId,
            zoneId = getZoneId()
        ).result
    }

    override suspend fun getEventByPoiId(poiId: String): Result<List<Event>> = runCatching {
        authedServiceCenterApi.getEventsByPoiId(
            poiId = poiId,
            zoneId = getZoneId()
        ).result.eventList.apply {
            // apply hands back the list unchanged, so caching is a side effect; an event id seen
            // again replaces the earlier entry.
            this.forEach { cache.put(it.id, it) }
        }
    }

    override suspend fun getEventByVenueId(
        venueId: String
    ): Result<List<Event>> = runCatching {
        authedServiceCenterApi.getEventsByVenueId(
            venueId = venueId,
            zoneId = getZoneId()
        ).result.eventList.apply {
            this.forEach { cache.put(it.id, it) }
        }
    }
}
