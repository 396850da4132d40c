package com.bramerel.dropin.core.viewmodel.core

import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.ui.screen.event.EventDetailRoute

/**
 * The event detail screen's view of the drop-in state: which event to show.
 */
interface EventThings {
    val config: DIConfig

    val eventDetailTarget: EventDetailRoute?

    fun changeTarget(newTarget: EventDetailRoute)
}
