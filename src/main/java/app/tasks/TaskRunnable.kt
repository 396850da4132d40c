package app.tasks

import android.view.View
import app.bottommenu.RouteDetailView
import app.model2.RouteGroup
import app.model2.RouteStopEta
import app.ui3.NewQuickSearchDialog
import app.ui3.StopSearchTask
import app.util2.UiHelper
import com.galbefen.Main
import org.json.JSONArray

/**
 * Repeating or one-off job chosen by kind, acting on target with payload: 19 searches the quick
 * search's typed text (route numbers, else stops and places), 10 runs the start-up security checks again, 29 refreshes a stop's arrivals and runs again after Main.timeoutMs. A task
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
                // Route numbers first, as the other version's quick search lists them: rows of one
                // company and name (a minibus's also of one district) are one row, a card a direction.
                owner.ptRouteResults.clear()
                if (keyword.isNotEmpty()) {
                    for (route in NewQuickSearchDialog.queryPtRouteKeywordResults(owner, keyword)) {
                        val last = owner.ptRouteResults.lastOrNull()
                        if (last == null || last.companyCode != route.companyCode || last.name != route.name ||
                            (route.companyCode == "GMB" && last.district != route.district)) {
                            owner.ptRouteResults.add(RouteGroup(route.companyCode, route.name, route.district, JSONArray(), JSONArray()))
                        }
                        owner.ptRouteResults.last().routes.put(route.routeId)
                        owner.ptRouteResults.last().routeSeqs.put(route.fare)
                    }
                }
                owner.routeAdapter.notifyDataSetChanged()
                owner.quickSearchRouteDetailView.visibility = if (owner.ptRouteResults.isEmpty()) View.GONE else View.VISIBLE
                // The stop names come from the local database, the places from the network; a
                // blank keyword searches neither: the sheet shows its history again instead of the
                // last keyword's results, as its clear button does.
                if (owner.ptRouteResults.isNotEmpty()) {
                    owner.quickSearchNullView.visibility = View.GONE
                    owner.quickSearchKeywordView.visibility = View.GONE
                    UiHelper.recordAction("QUICK_SEARCH_RT&input=$keyword")
                } else if (keyword.isNotEmpty()) {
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
