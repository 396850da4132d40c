package com.bramerel.dropin.core.ui.screen.event

import androidx.compose.runtime.Composable
import com.bramerel.dropin.annotations.UINavi
import com.bramerel.dropin.core.ui.route.localDropInContext
import com.bramerel.dropin.core.utils.eventDispatcher
import com.bramerel.dropin.core.utils.toEventInfo

import androidx.navigation.NavBackStackEntry

@UINavi(route = EventDetailRoute::class)
@Composable
internal fun EventDetailNavi(it: NavBackStackEntry) {
    val mainViewModel = localDropInContext.current.bramerelDropInViewModel
    val mapController = localDropInContext.current.mapController
    // Inside these handlers, it means each lambda's own argument, not the route parameter. Leaving
    // for a POI, directions or close refreshes event annotations before dispatching; share and
    // entrance events skip that refresh.
    EventDetailScreen(
         mainViewModel = mainViewModel,
         onEntranceEvent = eventDispatcher::dispatchEntranceEvent,
            onPOIDetail = {
                mapController.updateEventAnnotations()
                eventDispatcher.dispatchEventOnPoiClick(it.poiId)
            },
            onShare = { mainViewModel.shareEvent(it.toEventInfo()) },
            onDirect = { event, destId ->
                mapController.updateEventAnnotations()
                eventDispatcher.dispatchEventOnDirect(event, destId)
            },
            onClose = {
                mapController.updateEventAnnotations()
                eventDispatcher.dispatchEventOnClose()
            }
    )
}
