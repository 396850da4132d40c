/*
 * Connects the route planner screen to navigation. Closing dispatches a navigation-close event,
 * and adding a waypoint opens the in-navigation search route. Starting gives the chosen value to
 * the view model, pushes RouteStartRoute and then dispatches a navigation-start event.
 */
package com.bramerel.dropin.core.ui.screen.navigation

import androidx.compose.runtime.Composable
import com.bramerel.dropin.annotations.UINavi
import com.bramerel.dropin.core.ui.route.goTo
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.screen.search.SearchInNavigationRoute
import com.bramerel.dropin.core.utils.eventDispatcher

import androidx.navigation.NavBackStackEntry

@UINavi(route = RouteNavigationRoute::class)
@Composable
internal fun RoutePlannerNavi(it: NavBackStackEntry) {
    val navController = LocalDropInContext.current.navController
    val mainViewModel = LocalDropInContext.current.bramerelDropInViewModel
    RoutePlannerScreen(
        mainViewModel = mainViewModel,
        onClose = eventDispatcher::dispatchNavigationOnClose,
        onAddWayPoint = {
            navController.goTo(SearchInNavigationRoute())
        },
        onNavigationStart = { startIt ->
            mainViewModel.startNavigate(startIt)
            navController.goTo(RouteStartRoute())
            eventDispatcher.dispatchNavigationStart()
        },
    )
}
