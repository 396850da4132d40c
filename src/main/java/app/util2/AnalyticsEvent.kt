package app.util2

import androidx.window.layout.o_2
import com.galbefen.MainActivity

/**
 * Completion handler of a periodic job. Kind 3: when the announcement job ends, the periodic task
 * is scheduled to run again (o_2 kind 11).
 */
class AnalyticsEvent(
    private val kind: Int,
    private val activity: MainActivity,
    private val task: PeriodicTask
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (kind == 3) {
            o_2(11, activity, task).invoke()
        }
    }
}
