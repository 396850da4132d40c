package sheet

import com.google.android.material.sidesheet.SideSheetBehavior

/**
 * A side sheet's settling step (app.tasks3.TaskRunnable kind 15): [targetState] is the state the
 * sheet settles to, [pending] whether a step is posted; [applyState] posts the next step towards a
 * state.
 */
class SideSheetTask(val sheet: SideSheetBehavior<*>) {
    var pending = false
    var targetState = 0

    // The behaviour's settling tracker and its step are private to the library: by reflection.
    fun applyState(state: Int) {
        val tracker = SideSheetBehavior::class.java.getDeclaredField("stateSettlingTracker")
            .apply { isAccessible = true }.get(sheet)
        tracker.javaClass.getDeclaredMethod("continueSettlingToState", Int::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(tracker, state)
    }
}
