/*
 * Connects the active-navigation screen. Both exit callbacks pop it off the back stack and
 * dispatch a navigation-end event.
 */
package com.bramerel.dropin.core.ui.screen.navigation

import androidx.compose.runtime.Composable
import com.bramerel.dropin.annotations.UINavi
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.utils.eventDispatcher

import androidx.navigation.NavBackStackEntry

@UINavi(route = RouteStartRoute::class)
@Composable
internal fun RouteStartNavi(it: NavBackStackEntry) {
    val navController = LocalDropInContext.current.navController
    RouteStartScreen(
        LocalDropInContext.current.bramerelDropInViewModel,
        onReturn = {
            navController.popBackStack()
            eventDispatcher.dispatchNavigationEnd()
        },
        onFinishNavigation = {
            navController.popBackStack()
            eventDispatcher.dispatchNavigationEnd()
            eventDispatcher.dispatchNavigationOnClose()
        },
    )
}
