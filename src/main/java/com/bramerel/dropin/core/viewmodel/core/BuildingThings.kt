package com.bramerel.dropin.core.viewmodel.core

import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.ui.screen.building.BuildingDetailRoute

/**
 * The building detail screen's view of the drop-in state: which building to show.
 */
interface BuildingThings {
    val config: DIConfig

    val buildingDetailTarget: BuildingDetailRoute?

    fun changeTarget(newTarget: BuildingDetailRoute)
}
