package com.bramerel.dropin.core.data.remote.api

import com.bramerel.dropin.core.data.remote.model.MapServerResult
import com.bramerel.dropin.core.data.remote.model.RichPoiResult
import uq.f_2
import uq.s_2
import uq.t_2

interface PoiRemoteApi {
  /**
   * category, keywords, offset and page must be passed; the other filters default to null.
   */
  @f_2("api/v3/pois")
  suspend fun getPoi(
    @t_2("category") category: String,
    @t_2("keywords") keywords: String,
    @t_2("buildingId") buildingId: String? = null, //大楼ID
    @t_2("venueId") venueId: String? = null, //venue ID
    @t_2("bbox") bbox: String? = null,
    @t_2("center") center: String? = null,
    @t_2("distance") distance: String? = null,
    @t_2("offset") offset: Int,
	@t_2("page") page: Int,
  ): MapServerResult<RichPoiResult>

  /**
   * Uses api/v4, while getPoi uses api/v3.
   */
  @f_2("api/v4/pois/{poiIds}")
  suspend fun getPoiByIds(
    @s_2("poiIds") poiIds: String,
  ): MapServerResult<RichPoiResult>
}
