/*
 * Ends the auto refresh when invoked: it turns off the dialog's refreshing indicator and has
 * TrafficDialogs remove the refresh callbacks. The index is stored, but every value takes the same
 * branch.
 */
package app.refresh

import kotlin.jvm.internal.Lambda

// Stops the auto refresh; both instances do the same work
class ResetStateAction(arity: Int, val index: Int) : Lambda<Unit>(arity), Function0<Unit> {

    override fun invoke() {
        when (index) {
            else -> {
                TrafficDialogs.dialog.setRefreshing(false)
                TrafficDialogs.removeRefreshCallbacks()
            }
        }
    }


    companion object {
        val DEFAULT: ResetStateAction = ResetStateAction(0, 0)
        val freshStartAction: ResetStateAction = ResetStateAction(0, 1)
    }
}
