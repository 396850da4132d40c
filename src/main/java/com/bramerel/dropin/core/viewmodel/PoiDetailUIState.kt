/*
 * Immutable point-of-interest detail screen state. Every field defaults to null, false or empty,
 * so a fresh instance shows nothing loaded.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.Poi

data class PoiDetailUIState(
    val poiInfo: Poi? = null,
    val categoryString: String? = null,
    val buildingInfo: Building? = null,
    val isPHToday: Boolean = false,
    val events: List<Event> = listOf()
)
