package com.bramerel.dropin.core.data.remote.api

import com.bramerel.dropin.core.data.remote.model.MapServerResult
import com.bramerel.dropin.core.data.remote.model.RichVenueResult
import uq.f_2
import uq.s_2
import uq.t_2

interface VenueRemoteApi {
  /**
   * Same shape as BuildingRemoteApi.getBuilding: offset and page must be passed, the rest may be
   * null.
   */
  @f_2("api/v4/venues")
  suspend fun getVenue(
    @t_2("keywords") keywords: String,
    @t_2("bbox") bbox: String? = null,
    @t_2("center") center: String? = null,
    @t_2("distance") distance: String? = null,
    @t_2("offset") offset: Int,
    @t_2("page") page: Int,
  ): MapServerResult<RichVenueResult>

  @f_2("api/v4/venues/{venueIds}")
  suspend fun getVenueByIds(
    @s_2("venueIds") venueIds: String,
  ): MapServerResult<RichVenueResult>
}
