package com.bramerel.dropin.core.data.remote.api

import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.EventResult
import com.bramerel.dropin.core.data.remote.model.MapServerResult
import uq.f_2
import uq.s_2
import uq.t_2

interface AuthedServiceCenterApi {

  /**
   * size defaults to 50 on all three event queries; callers may pass another value.
   */
  @f_2("api/v3/events/aw")
  suspend fun getEventsByVenueId(
    @t_2("venueId") venueId: String,
    @t_2("zoneId") zoneId: String,
    @t_2("size") size: Int = 50
  ): MapServerResult<EventResult>

  /**
   * Returns one Event, unlike the other two, which return EventResult.
   */
  @f_2("api/v3/events/aw/{eventId}")
  suspend fun getEventsByEventId(
    @s_2("eventId") eventId: String,
    @t_2("zoneId") zoneId: String,
    @t_2("size") size: Int = 50
  ): MapServerResult<Event>

  @f_2("api/v3/events/aw/poi/{poiId}")
  suspend fun getEventsByPoiId(
    @s_2("poiId") poiId: String,
    @t_2("zoneId") zoneId: String,
    @t_2("size") size: Int = 50
  ): MapServerResult<EventResult>

}
