package com.bramerel.map.mapxusmap.api.services.model.poi

/** The POI categories found by a PoiSearch; status 0 is success, otherwise error says why. */
class PoiCategoryResult(
    val status: Int = 0,
    val error: ErrorCode = ErrorCode.NONE,
    val poiCategoryInfos: List<PoiCategoryInfo> = emptyList(),
) {
    enum class ErrorCode { NONE, NETWORK_ERROR, SERVER_ERROR }
}
