package com.bramerel.dropin.core.ui.screen.search

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.bramerel.dropin.core.ui.component.TriSectionBottomSheetState

import kotlinx.coroutines.flow.FlowCollector

import androidx.compose.ui.focus.FocusManager

class FocusOnExpandCollector( private val keyboardController: SoftwareKeyboardController?,
                                     private val focusRequester: FocusRequester,
                                     private val focusManager: FocusManager,) : FlowCollector<TriSectionBottomSheetState> {
    /**
     * Only EXPAND takes the first branch; every other state hides the keyboard and calls
     * focusManager.clearFocus(). A null keyboardController skips the keyboard calls, but the focus calls
     * still run.
     */
    override suspend fun emit(value: TriSectionBottomSheetState) {
        if (value == TriSectionBottomSheetState.EXPAND) {
            keyboardController?.show()
            focusRequester.requestFocus()
        } else {
            keyboardController?.hide()
            focusManager.clearFocus()
        }
    }
}
