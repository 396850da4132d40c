package com.bramerel.dropin.core.ui.screen.building

import androidx.compose.runtime.Composable
import com.bramerel.dropin.annotations.UINavi
import com.bramerel.dropin.core.beans.toBuildingInfo
import com.bramerel.dropin.core.ui.route.localDropInContext
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute
import com.bramerel.dropin.core.utils.eventDispatcher
import androidx.navigation.NavBackStackEntry

@UINavi(route = BuildingDetailRoute::class)
@Composable
fun BuildingDetailNavi(it: NavBackStackEntry) {
    // Both values come from the same composition local, so this must run inside a tree that
    // provides localDropInContext.
    val dropInViewModel = localDropInContext.current.bramerelDropInViewModel
    val navController = localDropInContext.current.iNavController
    // Inside shareBuilding and onOpenVenueDetail, it names the lambda's own argument, not the NavBackStackEntry
    // parameter.
    BuildingDetailScreen(
        dropInViewModel = dropInViewModel,
        dispatchEntranceEvent = eventDispatcher::dispatchEntranceEvent,
        dispatchBuildingOnSearchByKeyword = eventDispatcher::dispatchBuildingOnSearchByKeyword,
        dispatchBuildingOnClose = eventDispatcher::dispatchBuildingOnClose,
        dispatchBuildingOnSearchByCategory = eventDispatcher::dispatchBuildingOnSearchByCategory,
        dispatchBuildingOnDirect = eventDispatcher::dispatchBuildingOnDirect,
        dispatchBuildingOnPoiClick = eventDispatcher::dispatchBuildingOnPoiClick,
        shareBuilding = {
            dropInViewModel.shareBuilding(it.toBuildingInfo())
        },
        onOpenVenueDetail = {
            it?.let {
                // A null venue skips navigation, so the current screen stays put.
                navController.navigateTo(VenueDetailRoute(it.venueId))
            }
        }
    )
}
