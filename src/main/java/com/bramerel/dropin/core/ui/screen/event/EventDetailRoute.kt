/*
 * Route arguments for event detail: a non-blank event id and an optional location id.
 */
package com.bramerel.dropin.core.ui.screen.event

import com.bramerel.dropin.core.ui.route.Routes

class EventDetailRoute(
    internal val eventId: String,
    internal val locationId: String? = null,
) : Routes {
    init {
        // A blank or whitespace-only id throws IllegalStateException when the route is
        // constructed.
        check(eventId.isNotBlank())
    }
}
