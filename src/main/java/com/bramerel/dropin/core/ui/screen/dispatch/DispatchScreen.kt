/*
 * Empty composable that DispatchNavi shows for DispatchRoute; it draws nothing.
 */
package com.bramerel.dropin.core.ui.screen.dispatch

import androidx.compose.runtime.Composable

@Composable
fun DispatchScreen() {
}
