/*
 * Retrofit endpoint asking whether a given date-time is a public holiday in a country, answered as
 * a wrapped Boolean.
 */
package com.bramerel.dropin.core.data.remote.api

import com.bramerel.dropin.core.data.remote.model.MapServerResult
import retrofit2.http.GET
import retrofit2.http.Query

interface ServiceCenterApi {
  @GET("api/v3/holidays/check")
  suspend fun checkIsPublicHoliday(
    @Query("countryCode") countryCode: String,
    @Query("dateTime") dateTime: String
  ): MapServerResult<Boolean>

}
