/*
 * Hosts the map location picker as a navigation destination, taking the nav controller and view
 * model from LocalDropInContext. A picked point is passed to the view model before the back stack
 * is unwound, and a back press pops only this screen.
 */
package com.bramerel.dropin.core.ui.screen.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.bramerel.dropin.annotations.UINavi
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.ui.route.LocalDropInContext

@UINavi(SelectLocationOnMapRoute::class)
@Composable
internal fun SelectLocationOnMapNavi(navBackStackEntry: NavBackStackEntry) {
    val navController = LocalDropInContext.current.navController
    val viewModel = LocalDropInContext.current.bramerelDropInViewModel
    // Popping to RouteNavigationRoute with inclusive set to false removes every screen above it
    // but keeps that route on the stack. getBackStackEntry throws if that route is not on the back
    // stack.
    SelectLocationOnMapScreen(
        onGetLocation = { directPoint: DirectPoint ->
            val routeNavi = "com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationRoute"
            val backStackEntry = navController.getBackStackEntry(routeNavi)
            viewModel.produceRoutePoint(directPoint)
            navController.popBackStack(
                backStackEntry.destination.id,
                false
            )
        },
        onBackPress = {
            navController.popBackStack()
        }
    )
}
