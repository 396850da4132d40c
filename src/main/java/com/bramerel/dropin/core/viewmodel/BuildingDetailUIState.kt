/*
 * Immutable state for a building detail screen: building info, categories pairing IconUrls with
 * two strings, shops, and an isPHToday flag.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.Poi

data class BuildingDetailUIState(
    val buildingInfo: Building? = null,
    val categories: List<Pair<IconUrls, Pair<String, String>>> = emptyList(),
    val shops: List<Poi> = emptyList(),
    val isPHToday: Boolean = false
)
