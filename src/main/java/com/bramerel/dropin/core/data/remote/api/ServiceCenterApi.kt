package com.bramerel.dropin.core.data.remote.api

import com.bramerel.dropin.core.data.remote.model.MapServerResult
import uq.f_2
import uq.t_2

interface ServiceCenterApi {
  /**
   * countryCode and dateTime are passed as plain strings; no format is checked here.
   */
  @f_2("api/v3/holidays/check")
  suspend fun checkIsPublicHoliday(
    @t_2("countryCode") countryCode: String,
    @t_2("dateTime") dateTime: String
  ): MapServerResult<Boolean>

}
