/*
 * Converts a Poi to a JSON string and back, creating a new Gson instance on each call.
 */
package com.bramerel.dropin.core.data.db

import com.google.gson.Gson
import com.bramerel.dropin.core.data.remote.model.Poi

class TypeConverters {
  fun fromPoiInfo(value: Poi): String = Gson().toJson(value)
  
  fun toPoiInfo(value: String): Poi = Gson().fromJson(value, Poi::class.java)
}
