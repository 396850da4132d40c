/*
 * Holds POI records and a count; pois defaults to null rather than empty.
 */
package com.bramerel.map.mapxusmap.services.model

import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo

internal data class PoiInfoDataResult(
    var pois: List<PoiInfo>? = null,
    val total: Int = 0
)
