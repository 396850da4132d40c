package com.bramerel.dropin.core.ui.screen.navigation

import androidx.compose.runtime.Composable
import com.bramerel.dropin.annotations.UINavi
import com.bramerel.dropin.core.ui.route.localDropInContext
import com.bramerel.dropin.core.utils.eventDispatcher

import androidx.navigation.NavBackStackEntry

@UINavi(route = RouteStartRoute::class)
@Composable
internal fun RouteStartNavi(it: NavBackStackEntry) {
    val navController = localDropInContext.current.navController
    // Exit and close both call S() and then report navigation end. Close also reports a navigation
    // close, always after the end event.
    RouteStartScreen(
        localDropInContext.current.bramerelDropInViewModel,
        onExit = {
            navController.S()
            eventDispatcher.dispatchNavigationEnd()
        },
        onClose = {
            navController.S()
            eventDispatcher.dispatchNavigationEnd()
            eventDispatcher.dispatchNavigationOnClose()
        },
    )
}
