package com.bramerel.dropin.core.ui.screen.selector

import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

/**
 * Wrapper class of floor info for displaying in panel
 */
data class FloorItemInfo(val floorInfo: FloorInfo, val categoryUrls: Map<String, List<String>>)
