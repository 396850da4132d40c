/*
 * Shows the venue detail screen for a navigation destination. The screen reads its state from the
 * view model in the current DropIn context, and each user action is passed in as a function
 * reference.
 */
package com.bramerel.dropin.core.ui.screen.venue

import androidx.compose.runtime.Composable
import com.bramerel.dropin.annotations.UINavi
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.utils.eventDispatcher
import com.bramerel.dropin.core.utils.toBramerelUIVenueInfo
import androidx.navigation.NavBackStackEntry

/**
 * Binds this composable to VenueDetailRoute, whose venue id is never blank.
 */
@UINavi(VenueDetailRoute::class)
@Composable
fun VenueDetailNavi(it: NavBackStackEntry) {
    // This must run inside a composition that provides LocalDropInContext, and one view model
    // instance serves as both data source and share handler.
    val context = LocalDropInContext.current
    val bramerelDropInViewModel = context.bramerelDropInViewModel
    // Every event goes straight to eventDispatcher except sharing, which goes through the view
    // model and is converted with toBramerelUIVenueInfo only when tapped.
    VenueDetailScreen(
        venueThings = bramerelDropInViewModel,
        onBuildingItemClick = eventDispatcher::dispatchVenueOnBuildingClick,
        onGetData = eventDispatcher::dispatchEntranceEvent,
        onSearchBarClick = eventDispatcher::dispatchVenueOnSearchByKeyword,
        onCategoryButtonClick = eventDispatcher::dispatchVenueOnSearchByCategory,
        onDirection = eventDispatcher::dispatchVenueOnDirect,
        onClose = eventDispatcher::dispatchVenueOnClose,
        onPoiClick = eventDispatcher::dispatchVenueOnPoiClick,
        onShare = {
            bramerelDropInViewModel.shareVenue(it.toBramerelUIVenueInfo())
        }
    )
}
