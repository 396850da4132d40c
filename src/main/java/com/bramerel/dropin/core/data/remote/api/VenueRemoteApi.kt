/*
 * Retrofit endpoints that search venues by keyword with optional area filters and paging, or fetch
 * venues by id.
 */
package com.bramerel.dropin.core.data.remote.api

import com.bramerel.dropin.core.data.remote.model.MapServerResult
import com.bramerel.dropin.core.data.remote.model.RichVenueResult
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface VenueRemoteApi {
  /**
   * Keywords, offset and page are required. Null bbox, center and distance values are omitted from
   * the request.
   */
  @GET("api/v4/venues")
  suspend fun getVenue(
    @Query("keywords") keywords: String,
    @Query("bbox") bbox: String? = null,
    @Query("center") center: String? = null,
    @Query("distance") distance: String? = null,
    @Query("offset") offset: Int,
    @Query("page") page: Int,
  ): MapServerResult<RichVenueResult>

  /**
   * The venueIds string is placed into the path as one segment.
   */
  @GET("api/v4/venues/{venueIds}")
  suspend fun getVenueByIds(
    @Path("venueIds") venueIds: String,
  ): MapServerResult<RichVenueResult>
}
