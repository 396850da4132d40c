/*
 * Holds the swipe position of a three-position bottom sheet and adds a lock flag. While the flag
 * is set, collapse, expand and half return without animating.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.material.SwipeableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class MyBottomSheetState(initialValue: TriSectionBottomSheetState = TriSectionBottomSheetState.COLLAPSE) : SwipeableState<TriSectionBottomSheetState>(initialValue, spec) {

    /**
     * Backed by Compose state, so composables that read it recompose when it changes. Only the
     * three animation methods in this class check it.
     */
    var lock by mutableStateOf(false)

    suspend fun collapse() {
        if (lock) {
            return
        }
        animateTo(TriSectionBottomSheetState.COLLAPSE, spec)
    }

    suspend fun expand() {
        if (lock)
            return
        animateTo(TriSectionBottomSheetState.EXPAND, spec)
    }

    suspend fun half() {
        if (lock) {
            return
        }
        animateTo(TriSectionBottomSheetState.HALF, spec)
    }

    fun lock() {
        lock = true
    }

    fun unlock() {
        lock = false
    }

    companion object {
        /**
         * Saves only currentValue. A restored sheet starts at that position with lock back at
         * false.
         */
        fun Saver() = androidx.compose.runtime.saveable.Saver<MyBottomSheetState, TriSectionBottomSheetState>(
            {
                it.currentValue
            },
            {
                MyBottomSheetState(it)
            })
    }
}
