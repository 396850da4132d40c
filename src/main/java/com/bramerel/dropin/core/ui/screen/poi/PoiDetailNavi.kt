/*
 * Connects the POI detail screen to the app: it takes the view model and navigator from
 * LocalDropInContext and passes them, with callbacks, into PoiDetailScreen. Most callbacks forward
 * to eventDispatcher, sharing goes to the view model, and a venue action opens the venue's detail
 * route.
 */
package com.bramerel.dropin.core.ui.screen.poi

import androidx.compose.runtime.Composable
import com.bramerel.dropin.annotations.UINavi
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute
import com.bramerel.dropin.core.utils.eventDispatcher
import com.bramerel.dropin.core.utils.toPoiInfo
import androidx.navigation.NavBackStackEntry

@Composable
@UINavi(PoiDetailRoute::class)
fun PoiDetailNavi(it: NavBackStackEntry) {
    val bramerelDropInViewModel = LocalDropInContext.current.bramerelDropInViewModel
    val iNavController = LocalDropInContext.current.iNavController
    // Callbacks are passed by position, so their order must match PoiDetailScreen's parameters.
    PoiDetailScreen(
        bramerelDropInViewModel,
        eventDispatcher::dispatchEntranceEvent,
        { poi ->
            eventDispatcher.dispatchPoiOnClose(poi?.toPoiInfo())
        },
        eventDispatcher::dispatchPoiOnDirect,
        { poi -> bramerelDropInViewModel.sharePoi(poi.toPoiInfo()) },
        { poi ->
            if (poi != null) {
                // Reached only for a non-null POI; a null POI leaves navigation unchanged.
                iNavController.navigateTo(VenueDetailRoute(poi.venueId))
            }
        },
        eventDispatcher::dispatchPoiOnEventClick
    )
}
