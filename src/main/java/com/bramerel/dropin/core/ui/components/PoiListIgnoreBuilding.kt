/*
 * A building callback that accepts an IndoorBuildingInfo and does nothing with it.
 */
package com.bramerel.dropin.core.ui.components

import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo

object PoiListIgnoreBuilding : (IndoorBuildingInfo) -> Unit {
    override fun invoke(p1: IndoorBuildingInfo) {
    }
}
