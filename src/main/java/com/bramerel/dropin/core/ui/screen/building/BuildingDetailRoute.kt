/*
 * Holds the arguments for the building detail route; constructing one with a blank buildingId
 * throws IllegalStateException.
 */
package com.bramerel.dropin.core.ui.screen.building

import com.bramerel.dropin.core.ui.route.Routes

class BuildingDetailRoute(
    internal val buildingId: String,
    internal val fitBounds: Boolean = true,
) : Routes {
    init {
        check(buildingId.isNotBlank())
    }
}
