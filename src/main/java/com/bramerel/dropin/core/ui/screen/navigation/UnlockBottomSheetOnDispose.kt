/*
 * Calls unlock on the given bottom sheet state when the enclosing disposable effect is disposed,
 * for example when it leaves composition.
 */
package com.bramerel.dropin.core.ui.screen.navigation

import androidx.compose.runtime.DisposableEffectResult

import com.bramerel.dropin.core.ui.component.MyBottomSheetState

private class UnlockBottomSheetOnDispose(private val bottomSheetState: MyBottomSheetState) :
    DisposableEffectResult {
    override fun dispose() {
        bottomSheetState.unlock()
    }
}
