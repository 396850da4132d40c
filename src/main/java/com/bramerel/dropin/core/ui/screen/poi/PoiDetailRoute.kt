package com.bramerel.dropin.core.ui.screen.poi

import com.bramerel.dropin.core.ui.route.Routes

class PoiDetailRoute(internal val poiId: String, internal val isFromWeb: Boolean = false) : Routes {

    /**
     * Empty or whitespace-only ids throw IllegalStateException when the route is built.
     */
    init {
        // A route needs a real POI id
        check(poiId.isNotBlank())
    }
}
