package com.bramerel.dropin.core.ui.screen.search

import com.bramerel.dropin.core.ui.component.MyBottomSheetState

import kotlinx.coroutines.CoroutineScope

class ExpandBottomSheetAction( private val bottomSheetState: MyBottomSheetState) {
    /**
     * As a member extension it needs both this instance and a CoroutineScope receiver; it suspends until
     * expand() returns.
     */
    suspend fun CoroutineScope.expandSheet() {
        bottomSheetState.expand()
    }
}
