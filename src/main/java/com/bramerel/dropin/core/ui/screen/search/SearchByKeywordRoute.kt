package com.bramerel.dropin.core.ui.screen.search

import com.bramerel.dropin.core.ui.route.Routes

/**
 * Keyword search bound to a venue; a null venue leaves the search unbound.
 */
class SearchByKeywordRoute(internal val venueId: String? = null) : Routes
