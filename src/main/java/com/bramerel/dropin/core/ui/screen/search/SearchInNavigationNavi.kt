/*
 * Binds the keyword search screen into route-point picking for navigation, with the nav controller
 * and view model both taken from LocalDropInContext. Choosing a Poi or Building converts it with
 * toDirectPoint, hands it to produceRoutePoint and pops one back-stack entry; the query string
 * passed alongside is discarded. Using the current location instead clears the point with null and
 * pops down to the RouteNavigationRoute entry, leaving it on top.
 */
package com.bramerel.dropin.core.ui.screen.search

import androidx.compose.runtime.Composable

import com.bramerel.dropin.annotations.UINavi
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.ui.route.goTo
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.screen.navigation.SelectLocationOnMapRoute
import com.bramerel.dropin.core.utils.toDirectPoint
import com.bramerel.dropin.core.viewmodel.core.NavigationThings

import androidx.navigation.NavBackStackEntry

@UINavi(route = SearchInNavigationRoute::class)
@Composable
fun SearchInNavigationNavi(it: NavBackStackEntry) {
    val navController = LocalDropInContext.current.navController
    val viewModel: NavigationThings = LocalDropInContext.current.bramerelDropInViewModel

    // Only the map picker pushes a new destination, so this screen stays beneath it; every other
    // callback leaves by popping. getBackStackEntry throws if RouteNavigationRoute is absent from
    // the stack.
    SearchByKeywordScreen(
        searchThings = viewModel,
        searchType = viewModel.searchType,
        onPoiItemClick = { poi: Poi, _: String ->
            viewModel.produceRoutePoint(poi.toDirectPoint())
            navController.popBackStack()
        },
        onBuildingItemClick = { building: Building, _: String ->
            viewModel.produceRoutePoint(building.toDirectPoint())
            navController.popBackStack()
        },
        onSelectLocationOnMap = {
            navController.goTo(
                SelectLocationOnMapRoute(),
            )
        },
        onBackPress = {
            navController.popBackStack()
        },
        onUseCurrentLocation = {
            // Clear the chosen point and pop back to the route navigation screen, keeping it
            val routeNavigationEntry = navController.getBackStackEntry("com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationRoute")
            viewModel.produceRoutePoint(null)
            navController.popBackStack(
                routeNavigationEntry.destination.id,
                false,
            )
        },
    )
}
