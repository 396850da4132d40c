/*
 * Holds the buildings shown by the selector, and the list is empty until a venue loads.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.data.remote.model.Venue

data class BuildingSelectorUIState(
    val buildings: List<Venue.Building> = emptyList()
)
