/*
 * Immutable floor-selector screen state that defaults to no floor items, a hidden building section
 * and no selected building.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.ui.screen.selector.FloorItemInfo

data class FloorSelectorUIState(
    val floorItemInfos: List<FloorItemInfo> = listOf(),
    val needToShowBuildingSection: Boolean = false,
    val selectedBuilding: Venue.Building? = null,
)
