/*
 * Connects the event-detail screen to the shared DropIn context. It takes the view model and map
 * controller from LocalDropInContext and gives the view model to EventDetailScreen as its data
 * source. Each screen callback becomes an eventDispatcher call. For POI, direction and back
 * actions, the map's event annotations are refreshed before the dispatch.
 */
package com.bramerel.dropin.core.ui.screen.event

import androidx.compose.runtime.Composable
import com.bramerel.dropin.annotations.UINavi
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.utils.eventDispatcher
import com.bramerel.dropin.core.utils.toEventInfo

import androidx.navigation.NavBackStackEntry

@UINavi(route = EventDetailRoute::class)
@Composable
internal fun EventDetailNavi(it: NavBackStackEntry) {
    val mainViewModel = LocalDropInContext.current.bramerelDropInViewModel
    val mapController = LocalDropInContext.current.mapController
    EventDetailScreen(
         eventThings = mainViewModel,
         onGetData = eventDispatcher::dispatchEntranceEvent,
            onPoiClick = {
                mapController.updateEventAnnotations()
                eventDispatcher.dispatchEventOnPoiClick(it.poiId)
            },
            onShareClick = { mainViewModel.shareEvent(it.toEventInfo()) },
            onDirection = { event, destId ->
                mapController.updateEventAnnotations()
                eventDispatcher.dispatchEventOnDirect(event, destId)
            },
            onBackPress = {
                mapController.updateEventAnnotations()
                eventDispatcher.dispatchEventOnClose()
            }
    )
}
