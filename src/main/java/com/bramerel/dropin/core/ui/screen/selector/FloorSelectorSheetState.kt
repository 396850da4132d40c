/*
 * Tracks which of three sections the swipeable floor selector sheet rests in, starting collapsed
 * and animating with the shared sheet spec.
 */
package com.bramerel.dropin.core.ui.screen.selector

import androidx.compose.runtime.saveable.Saver
import com.bramerel.dropin.core.ui.component.bottomSheetAnimationSpec
import androidx.compose.material.SwipeableState
import com.bramerel.dropin.core.ui.component.TriSectionBottomSheetState as SheetState

internal class FloorSelectorSheetState(initialValue: SheetState = SheetState.COLLAPSE) :
    SwipeableState<SheetState>(
        initialValue = initialValue,
        animationSpec = bottomSheetAnimationSpec
    ) {

    companion object {
        /**
         * Saves only the settled section; restoring rebuilds the state at that section.
         */
        fun Saver() = Saver<FloorSelectorSheetState, SheetState>(
            save = { it.currentValue },
            restore = { FloorSelectorSheetState(initialValue = it) }
        )
    }
}
