/*
 * Supplies the sheet's targetValue, cast to TriSectionBottomSheetState, as a no-argument getter
 * that rereads the state on every call.
 */
package com.bramerel.dropin.core.ui.screen.search

import com.bramerel.dropin.core.ui.component.MyBottomSheetState
import com.bramerel.dropin.core.ui.component.TriSectionBottomSheetState

class TargetTriSectionState( private val bottomSheetState: MyBottomSheetState) : () -> TriSectionBottomSheetState {
    override fun invoke(): TriSectionBottomSheetState {
        return bottomSheetState.targetValue as TriSectionBottomSheetState
    }
}
