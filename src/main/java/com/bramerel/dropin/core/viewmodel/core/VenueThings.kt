package com.bramerel.dropin.core.viewmodel.core

import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute

/**
 * The venue detail screen's view of the drop-in state: which venue to show.
 */
interface VenueThings {
    val config: DIConfig

    val venueDetailTarget: VenueDetailRoute?

    fun changeTarget(newTarget: VenueDetailRoute)
}
