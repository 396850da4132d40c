package com.bramerel.dropin.core.ui.screen.search

import com.bramerel.dropin.core.ui.route.Routes

/**
 * Passing neither venueId nor buildingId makes init throw IllegalStateException.
 */
class SearchByCategoryRoute(
    internal val venueId: String? = null,
    internal val buildingId: String? = null,
    internal val category: Pair<String, String>,
) : Routes {
    init {
        // Either a venue or a building must be given.
        checkNotNull(venueId ?: buildingId)
        checkNotNull(buildingId ?: venueId)
    }
}
