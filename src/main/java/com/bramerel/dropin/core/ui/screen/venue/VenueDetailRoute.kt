/*
 * Route holding a venue id; construction throws IllegalStateException if it is blank.
 */
package com.bramerel.dropin.core.ui.screen.venue

import com.bramerel.dropin.core.ui.route.Routes

class VenueDetailRoute(internal val venueId: String) : Routes {
    init {
        check(venueId.isNotBlank())
    }
}
