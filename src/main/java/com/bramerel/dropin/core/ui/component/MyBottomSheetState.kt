/*
 * Holds swipeable state for a three-position bottom sheet that ignores calls to move it while
 * locked. expand, half and collapse each check lock first, and otherwise animate with the shared
 * sheet animation spec. lock and unlock only flip a Compose state flag, so composables that read
 * it recompose when it changes.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue

/**
 * Bottom Sheet State with shadow and lock
 */
@ExperimentalMaterialApi
class MyBottomSheetState(
    initialValue: TriSectionBottomSheetState = TriSectionBottomSheetState.COLLAPSE,
) : SwipeableState<TriSectionBottomSheetState>(initialValue, bottomSheetAnimationSpec) {

    /**
     * Starts in the peeking state, and nothing in this class changes it.
     */
    val shadowState = SheetShadowState(SheetShadowState.State.PEEKING)
    var lock by mutableStateOf(false)

    suspend fun expand() {
        // While locked, return without animating; lock is checked only in these three methods.
        if (lock) {
            return
        }
        animateTo(TriSectionBottomSheetState.EXPAND, bottomSheetAnimationSpec)
    }

    suspend fun half() {
        if (lock) {
            return
        }
        animateTo(TriSectionBottomSheetState.HALF, bottomSheetAnimationSpec)
    }

    suspend fun collapse() {
        if (lock) {
            return
        }
        animateTo(TriSectionBottomSheetState.COLLAPSE, bottomSheetAnimationSpec)
    }

    fun lock() {
        lock = true
    }

    fun unlock() {
        lock = false
    }

    companion object {
        /**
         * Only currentValue is saved, so a restored state comes back unlocked with a new PEEKING
         * shadow state.
         */
        fun Saver() = Saver<MyBottomSheetState, TriSectionBottomSheetState>(
            save = { it.currentValue },
            restore = {
                MyBottomSheetState(it)
            }
        )
    }
}
