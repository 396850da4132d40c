package com.bramerel.dropin.core.ui.screen.building

import androidx.compose.runtime.Composable
import com.bramerel.dropin.annotations.UINavi
import com.bramerel.dropin.core.beans.toBuildingInfo
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute
import com.bramerel.dropin.core.utils.eventDispatcher
import androidx.navigation.NavBackStackEntry

@UINavi(route = BuildingDetailRoute::class)
@Composable
fun BuildingDetailNavi(it: NavBackStackEntry) {
    // Both values come from the same composition local, so this must run inside a tree that
    // provides LocalDropInContext.
    val dropInViewModel = LocalDropInContext.current.bramerelDropInViewModel
    val navController = LocalDropInContext.current.iNavController
    // Inside shareBuilding and onOpenVenueDetail, it names the lambda's own argument, not the NavBackStackEntry
    // parameter.
    BuildingDetailScreen(
        buildingThings = dropInViewModel,
        onGetData = eventDispatcher::dispatchEntranceEvent,
        onSearchBarClick = eventDispatcher::dispatchBuildingOnSearchByKeyword,
        onBackPress = eventDispatcher::dispatchBuildingOnClose,
        onCategoryButtonClick = eventDispatcher::dispatchBuildingOnSearchByCategory,
        onDirection = eventDispatcher::dispatchBuildingOnDirect,
        onPoiClick = eventDispatcher::dispatchBuildingOnPoiClick,
        onShare = {
            dropInViewModel.shareBuilding(it.toBuildingInfo())
        },
        onAddressClick = {
            it?.let {
                // A null venue skips navigation, so the current screen stays put.
                navController.navigateTo(VenueDetailRoute(it.venueId))
            }
        }
    )
}
