// Reaches the bottom sheet behaviour's private settling tracker.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.app.sheet

import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A bottom sheet's settling step (TaskRunnable kind 19): [value] is the state the sheet settles
 * to, [pending] whether a step is posted; [restore] posts the next step towards a state.
 */
class SheetHolder(val sheet: BottomSheetBehavior<*>) {
    var pending = false
    var value = 0

    fun restore(state: Int) {
        sheet.stateSettlingTracker.continueSettlingToState(state)
    }
}
