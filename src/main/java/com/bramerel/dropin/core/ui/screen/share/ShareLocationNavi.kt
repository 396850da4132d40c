/*
 * Binds the share location screen to its navigation route, giving it the view model from the local
 * DropIn context and passing its direction and close actions to the event dispatcher.
 */
package com.bramerel.dropin.core.ui.screen.share

import androidx.compose.runtime.Composable
import com.bramerel.dropin.annotations.UINavi
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.utils.eventDispatcher
import androidx.navigation.NavBackStackEntry

@UINavi(route = ShareLocationRoute::class)
@Composable
fun ShareLocationNavi(it: NavBackStackEntry) {
    ShareLocationScreen(
        shareLocationThings = LocalDropInContext.current.bramerelDropInViewModel,
        onDirect = eventDispatcher::dispatchShareLocationOnDirection,
        onClose = eventDispatcher::dispatchShareLocationOnClose
    )
}
