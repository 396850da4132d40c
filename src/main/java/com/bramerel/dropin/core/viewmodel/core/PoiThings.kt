package com.bramerel.dropin.core.viewmodel.core

import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute

/**
 * The POI detail screen's view of the drop-in state: which POI to show.
 */
interface PoiThings {
    val config: DIConfig

    val poiDetailTarget: PoiDetailRoute?

    fun changeTarget(newTarget: PoiDetailRoute)
}
