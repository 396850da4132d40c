/*
 * Immutable search screen state: the current venue, saved search histories, matched POIs and
 * buildings, and two flags, with every field defaulting to null, empty or false.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.data.db.SearchHistory
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.Venue

data class SearchByInputUIState(
    val currentVenue: Venue? = null,
    val histories: List<SearchHistory> = emptyList(),
    val pois: List<Poi> = emptyList(),
    val buildings: List<Building> = emptyList(),
    val noMoreData: Boolean = false,
    val isPHToday: Boolean = false
)
