/*
 * Overwrites the element of a shared reference with the latest route UI state, so every holder of
 * that reference then sees it.
 */
package com.bramerel.dropin.core.ui.screen.navigation

import com.bramerel.dropin.core.viewmodel.RouteStartUIState

import kotlin.jvm.internal.Ref

private suspend fun updateRouteFinishState(
    routeStartUIState: Ref.ObjectRef<RouteStartUIState>,
    uiState: RouteStartUIState
) {
    routeStartUIState.element = uiState
}
