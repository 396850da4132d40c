package com.bramerel.dropin.core.data.remote.api

import com.bramerel.dropin.core.data.remote.model.MapServerResult
import com.bramerel.dropin.core.data.remote.model.RichBuildingResult
import uq.f_2
import uq.s_2
import uq.t_2

interface BuildingRemoteApi {
  /**
   * offset and page have no defaults and must always be passed; bbox, center and distance may stay
   * null.
   */
  @f_2("api/v4/buildings")
  suspend fun getBuilding(
    @t_2("keywords") keywords: String,
    @t_2("bbox") bbox: String? = null,
    @t_2("center") center: String? = null,
    @t_2("distance") distance: String? = null,
	@t_2("offset") offset: Int,
	@t_2("page") page: Int,
  ): MapServerResult<RichBuildingResult>

  @f_2("api/v4/buildings/{buildingIds}")
  suspend fun getBuildingByIds(@s_2("buildingIds") buildingIds: String): MapServerResult<RichBuildingResult>

}
