/*
 * Retrofit endpoints that search POIs by category, keyword, building, venue, area and page, or
 * fetch POIs by id.
 */
package com.bramerel.dropin.core.data.remote.api

import com.bramerel.dropin.core.data.remote.model.MapServerResult
import com.bramerel.dropin.core.data.remote.model.RichPoiResult
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface PoiRemoteApi {
  /**
   * Category and keyword have no defaults, so callers must pass them, even as null. Null values
   * are left out of the query. The coordinate argument is sent as center, and radius is sent as
   * distance.
   */
  @GET("api/v3/pois")
  suspend fun getPoi(
    @Query("category") category: String?,
    @Query("keywords") keyword: String?,
    @Query("buildingId") buildingId: String? = null, //大楼ID
    @Query("venueId") venueId: String? = null, //venue ID
    @Query("bbox") bbox: String? = null,
    @Query("center") coordinate: String? = null,
    @Query("distance") radius: String? = null,
    @Query("offset") offset: Int,
	@Query("page") page: Int,
  ): MapServerResult<RichPoiResult>

  /**
   * The poiIds string fills one path segment, and results come back in the same RichPoiResult
   * wrapper as the search.
   */
  @GET("api/v4/pois/{poiIds}")
  suspend fun getPoiByIds(
    @Path("poiIds") poiIds: String,
  ): MapServerResult<RichPoiResult>
}
