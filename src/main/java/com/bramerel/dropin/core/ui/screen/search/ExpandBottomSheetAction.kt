package com.bramerel.dropin.core.ui.screen.search

import com.bramerel.dropin.core.ui.component.MyBottomSheetState

import sm.k0_2

class ExpandBottomSheetAction( private val bottomSheetState: MyBottomSheetState) {
    /**
     * As a member extension it needs both this instance and a k0_2 receiver; it suspends until
     * expand() returns.
     */
    suspend fun k0_2.expandSheet() {
        bottomSheetState.expand()
    }
}
