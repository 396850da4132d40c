package app.app.sheet

import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A bottom sheet's settling step (TaskRunnable kind 19): [value] is the state the sheet settles
 * to, [pending] whether a step is posted; [restore] posts the next step towards a state.
 */
class SheetHolder(val sheet: BottomSheetBehavior<*>) {
    var pending = false
    var value = 0

    // The behaviour's settling tracker and its step are private to the library: reached by reflection,
    // as the compiler cannot call a private member of another module's class.
    fun restore(state: Int) {
        val tracker = BottomSheetBehavior::class.java.getDeclaredField("stateSettlingTracker")
            .apply { isAccessible = true }.get(sheet)
        tracker.javaClass.getDeclaredMethod("continueSettlingToState", Int::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(tracker, state)
    }
}
