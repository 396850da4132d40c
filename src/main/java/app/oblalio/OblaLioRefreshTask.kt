package app.oblalio

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cache.callbacks.IncidentCache
import app.cache.callbacks.NoticeCache
import app.cache.callbacks.RoadworkCache
import com.galbefen.R

/**
 * Posted by a list's pull-to-refresh (OblaLioActionListener): asks the server again for the news
 * of [kind] 0 incidents, 1 special arrangements (notices), any other roadworks. The answer reloads
 * the page's list when the news changed (OblaLioUpdateCallback of the same kind); the list's
 * refresh spinner stops once the request is sent.
 */
class OblaLioRefreshTask(private val owner: OblaLioPage, private val kind: Int) : Runnable {
    override fun run() {
        val refreshId = when (kind) {
            0 -> {
                IncidentCache.fetchIncidents(owner.activity, OblaLioUpdateCallback(owner, 0))
                R.id.traffic_news_incident_refresh_view
            }
            1 -> {
                NoticeCache.fetchNotices(owner.activity, OblaLioUpdateCallback(owner, 1))
                R.id.traffic_news_arrangement_refresh_view
            }
            else -> {
                RoadworkCache.fetchRoadworks(owner.activity, OblaLioUpdateCallback(owner, 2))
                R.id.traffic_news_roadwork_refresh_view
            }
        }
        owner.mainLayout.root.findViewById<SwipeRefreshLayout>(refreshId).isRefreshing = false
    }
}
