package com.bramerel.dropin.core.ui.component

/**
 * The three resting places of the bottom sheet: its peek height, a third of the screen, and the
 * whole screen.
 */
enum class TriSectionBottomSheetState {
    COLLAPSE,
    HALF,
    EXPAND,
}
