/*
 * Retrofit endpoints that fetch events by venue, by a single event id, or by POI. Each call is
 * scoped by a zone id and takes a size that defaults to 50. Results come wrapped in
 * MapServerResult.
 */
package com.bramerel.dropin.core.data.remote.api

import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.EventResult
import com.bramerel.dropin.core.data.remote.model.MapServerResult
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface AuthedServiceCenterApi {

  @GET("api/v3/events/aw")
  suspend fun getEventsByVenueId(
    @Query("venueId") venueId: String,
    @Query("zoneId") zoneId: String,
    @Query("size") size: Int = 50
  ): MapServerResult<EventResult>

  /**
   * Unlike the venue and POI lookups, which return an EventResult, this call returns a single
   * Event.
   */
  @GET("api/v3/events/aw/{eventId}")
  suspend fun getEventsByEventId(
    @Path("eventId") eventId: String,
    @Query("zoneId") zoneId: String,
    @Query("size") size: Int = 50
  ): MapServerResult<Event>

  @GET("api/v3/events/aw/poi/{poiId}")
  suspend fun getEventsByPoiId(
    @Path("poiId") poiId: String,
    @Query("zoneId") zoneId: String,
    @Query("size") size: Int = 50
  ): MapServerResult<EventResult>

}
