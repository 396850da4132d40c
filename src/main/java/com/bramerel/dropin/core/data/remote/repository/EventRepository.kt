package com.bramerel.dropin.core.data.remote.repository

import com.bramerel.dropin.core.data.remote.model.Event

/**
 * A successful Result can still hold a null Event, either alone or inside a list, so callers must
 * check both.
 */
interface EventRepository {
    /**
     * Get event details by eventId
     * @param eventId the identifier of the event
     * @return Result containing Event if successful, or error if failed
     */
    suspend fun getEventByEventId(eventId: String): Result<Event?>

    /**
     * Get events by venueId
     * @param venueId the identifier of the venue
     * @return Result containing list of Event if successful, or error if failed
     */
    suspend fun getEventByVenueId(venueId: String): Result<List<Event?>>

    /**
     * Get events by poiId
     * @param poiId the identifier of the poi
     * @return Result containing list of Event if successful, or error if failed
     */
    suspend fun getEventByPoiId(poiId: String): Result<List<Event?>>
}
