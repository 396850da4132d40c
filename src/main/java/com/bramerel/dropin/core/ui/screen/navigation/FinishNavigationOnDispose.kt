/*
 * Ends navigation through NavigationThings when the enclosing disposable effect is disposed,
 * passing a completion flag read from the shared reference at that moment.
 */
package com.bramerel.dropin.core.ui.screen.navigation

import androidx.compose.runtime.DisposableEffectResult

import com.bramerel.dropin.core.viewmodel.RouteStartUIState
import com.bramerel.dropin.core.viewmodel.core.NavigationThings

import kotlin.jvm.internal.Ref

private class FinishNavigationOnDispose(
    private val navigationThings: NavigationThings,
    private val state: Ref.ObjectRef<RouteStartUIState>,
) : DisposableEffectResult {
    override fun dispose() {
        // A reference whose element is null counts as incomplete, so false is passed.
        navigationThings.finishNavigation(state.element?.isComplete ?: false)
    }
}
