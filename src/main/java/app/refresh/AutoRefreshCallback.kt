/*
 * Runs one journey time refresh when a coroutine job completes. It logs the stop's marker id and
 * has JourneyTimes fetch with a PostToUiAction that carries the layouts and the shared stop
 * reference. It then reposts the RefreshStarter on the main handler so the cycle repeats.
 */
package app.refresh

import android.widget.LinearLayout
import app.home.HomeView
import app.journeytime.JourneyTimes
import transport.stop.RealTimeStop
import app.util2.UiHelper
import com.galbefen.MainActivity
import kotlin.jvm.internal.Ref

class AutoRefreshCallback(
    val journey: Ref.ObjectRef<RealTimeStop>,
    val mainActivityRef: MainActivity,
    val mainRunnable: RefreshStarter,
    val mainLayout: LinearLayout,
    val bookmarkLayout: LinearLayout,
    val homeView: HomeView
) : Function1<Throwable?, Unit> {
    /**
     * The Throwable is never read, so a job that fails or is cancelled still triggers a fetch and
     * a reschedule.
     */
    override fun invoke(th: Throwable?) {
        UiHelper.logDebug("[auto refresh] Callbacks | journeyTime: " + (journey.element as RealTimeStop).markerId)
        JourneyTimes.fetch(
            mainActivityRef, PostToUiAction(
                mainLayout,
                bookmarkLayout,
                mainActivityRef,
                journey,
                homeView
            )
        )
        // Schedule the next refresh in one minute
        TrafficDialogs.mainHandler.postDelayed(mainRunnable, 60000L)
    }
}
