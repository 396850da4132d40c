package app.util2

import androidx.window.layout.CallbackTask
import com.galbefen.MainActivity

/**
 * Completion handler of a periodic job. Kind 3: when the announcement job ends, the periodic task
 * is scheduled to run again (CallbackTask kind 11).
 */
class AnalyticsEvent(
    private val kind: Int,
    private val activity: MainActivity,
    private val task: PeriodicTask
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (kind == 3) {
            CallbackTask(11, activity, task).invoke()
        }
    }
}
