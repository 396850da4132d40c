/*
 * Dismisses the activity's progress dialog when run, but only if shouldClear was true at
 * construction; otherwise run does nothing.
 */
package app.util2

import com.galbefen.MainActivity

class ZipRouteUpdateLambda (
    private val shouldClear: Boolean,
    private val activity: MainActivity
    ) {
    fun run() {
        if (shouldClear) {
            activity.getProgressDialog().dismiss()
        }
    }
}
