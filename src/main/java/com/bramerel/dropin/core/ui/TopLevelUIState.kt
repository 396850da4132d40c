/*
 * Holds top-level UI state: a bottom sheet state, plus floor selector visibility and shadow peek
 * height as Compose state.
 */
package com.bramerel.dropin.core.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.bramerel.dropin.core.ui.component.MyBottomSheetState

internal class TopLevelUIState(
    val bottomSheetState: MyBottomSheetState,
){
    var showFloorSelector by mutableStateOf<Boolean>(false)
    /**
     * Exposed as the MutableState itself, so readers use value.
     */
    val shadowPeekHeight = mutableStateOf(0f)
}
