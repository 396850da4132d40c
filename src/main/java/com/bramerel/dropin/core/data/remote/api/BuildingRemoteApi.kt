/*
 * Retrofit endpoints that search buildings by keyword with optional area filters and paging, or
 * fetch buildings by id.
 */
package com.bramerel.dropin.core.data.remote.api

import com.bramerel.dropin.core.data.remote.model.MapServerResult
import com.bramerel.dropin.core.data.remote.model.RichBuildingResult
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface BuildingRemoteApi {
  /**
   * The pageSize argument is sent as the offset query. Retrofit leaves null bbox, center and
   * distance values out of the URL.
   */
  @GET("api/v4/buildings")
  suspend fun getBuilding(
    @Query("keywords") keyword: String,
    @Query("bbox") bbox: String? = null,
    @Query("center") center: String? = null,
    @Query("distance") distance: String? = null,
	@Query("offset") pageSize: Int,
	@Query("page") page: Int,
  ): MapServerResult<RichBuildingResult>

  /**
   * The whole buildingIds string is substituted into a single path segment.
   */
  @GET("api/v4/buildings/{buildingIds}")
  suspend fun getBuildingByIds(@Path("buildingIds") buildingIds: String): MapServerResult<RichBuildingResult>

}
