package app.tasks

import android.view.View
import app.bottommenu.RouteDetailView
import app.model2.RouteStopEta
import app.ui3.NewQuickSearchDialog
import app.ui3.StopSearchTask
import com.galbefen.Main

/**
 * Repeating or one-off job chosen by kind, acting on target with payload: 19 searches the quick
 * search's typed text, 10 runs the start-up security checks again, 29 refreshes a stop's arrivals and runs again after Main.timeoutMs. A task
 * whose stopped flag is set does nothing.
 */
class TaskRunnable(
    @JvmField val target: Any,
    @JvmField val payload: Any?,
    @JvmField val kind: Int,
    @JvmField var stopped: Boolean
) : Runnable {
    override fun run() {
        if (stopped) return
        when (kind) {
            19 -> {
                val owner = target as NewQuickSearchDialog
                val keyword = owner.lastRouteType
                // The stop names come from the local database, the places from the network; a
                // blank keyword searches neither: the sheet shows its history again instead of the
                // last keyword's results, as its clear button does.
                if (keyword.isNotEmpty()) {
                    owner.quickSearchNullView.visibility = View.GONE
                    owner.quickSearchKeywordView.visibility = View.VISIBLE
                    // The stops' section shows again for each keyword (TaskRunnable2 25 hides it when one finds none).
                    owner.quickSearchBusSearchView.visibility = View.VISIBLE
                    owner.quickSearchBusSearchTitleView.visibility = View.VISIBLE
                    owner.quickSearchBusSearchTitleViewCd.visibility = View.VISIBLE
                    Thread(StopSearchTask(keyword, owner)).start()
                    Thread(StopSearchTask(owner, keyword)).start()
                } else {
                    owner.loadSearchHistory()
                    owner.quickSearchNullView.visibility = View.VISIBLE
                    owner.quickSearchKeywordView.visibility = View.GONE
                }
            }
            29 -> {
                val view = target as RouteDetailView
                view.fetchStopEta(payload as RouteStopEta)
                view.context.refreshHandler.postDelayed(this, Main.timeoutMs)
            }
            10 -> {
                // Runs the start-up security checks again (AppComponents' components that are checks).
                val components = target as app.startup.AppComponents
                for (component in listOf(components.routeController, components.sessionRepository, components.stopController,
                    components.statusViewBinder, components.loginRepository, components.deviceRepository,
                    components.pageLoader, components.timingTracker, components.serviceInfoLoader, components.fareCalculator)) {
                    (component as? app.startup.BatchRecorder)?.start(payload as Main)
                }
            }
            else -> throw IllegalArgumentException("TaskRunnable: no kind $kind")
        }
    }
}
