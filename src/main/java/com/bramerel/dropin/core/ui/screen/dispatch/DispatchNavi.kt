package com.bramerel.dropin.core.ui.screen.dispatch

import androidx.compose.runtime.Composable
import com.bramerel.dropin.annotations.UINavi
import androidx.navigation.NavBackStackEntry

/**
 * DispatchRoute is bound to this composable through UINavi; the NavBackStackEntry argument is not read.
 */
@UINavi(route = DispatchRoute::class)
@Composable
fun DispatchNavi(it: NavBackStackEntry) {
    DispatchScreen()
}
