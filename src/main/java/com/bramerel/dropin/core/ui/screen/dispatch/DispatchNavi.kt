package com.bramerel.dropin.core.ui.screen.dispatch

import androidx.compose.runtime.Composable
import com.bramerel.dropin.annotations.UINavi
import k6.f_2

/**
 * DispatchRoute is bound to this composable through UINavi; the f_2 argument is not read.
 */
@UINavi(route = DispatchRoute::class)
@Composable
fun DispatchNavi(it: f_2) {
    DispatchScreen()
}
