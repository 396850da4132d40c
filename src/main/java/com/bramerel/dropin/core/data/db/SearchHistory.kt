/*
 * Holds one search-history entry: a POI, its id, a building name and an add time.
 */
package com.bramerel.dropin.core.data.db

import com.bramerel.dropin.core.data.remote.model.Poi

data class SearchHistory(
  var poiId: String,
  var poi: Poi,
  var buildingName: String,
  var addTime: Long
)
