package app.tordato

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kotlinx.coroutines.CoroutineScope

import com.galbefen.R

class LiveTrafficRefreshCollector(
    private val owner: LiveTrafficView
){

    suspend fun collect(scope: CoroutineScope) {
        // Pull-to-refresh refetches every mode except journey time. The spinner is cleared on
        // every mode, right after launching, without waiting for the callback.
        if(LiveTrafficView.currentMode != R.string.live_traffic_journey_time) {
            owner.launchMode(LiveTrafficView.currentMode)
        }
        (owner.mainLayout.secondary as SwipeRefreshLayout).isRefreshing = false
    }
}
