/*
 * Holds the sheet's EXPAND or PEEKING value as observable Compose state, starting from
 * initialValue.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.runtime.mutableStateOf

class SheetShadowState(initialValue: State) {
    enum class State {
        EXPAND,
        PEEKING
    }

    val state = mutableStateOf(initialValue)
}
