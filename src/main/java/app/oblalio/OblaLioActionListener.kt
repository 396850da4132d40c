/*
 * Handles pull-to-refresh on the page's three lists, chosen by kind: 0 is incidents, 1 is notices
 * and any other value is roadworks. Each branch stops auto-update and reads the matching data
 * property in a coroutine on the owner's scope. It then schedules an OblaLioRefreshTask with the
 * same kind after 500 ms and reselects the current page's tab.
 */
package app.oblalio

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.launch

class OblaLioActionListener(private val owner: OblaLioPage, private val kind: Int) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        when (kind) {
            0 -> {
                owner.stopAutoUpdate()
                owner.coroutineScope.launch {
                    owner.incidentDataList
                }
                owner.activity.postActionTask(500L, OblaLioRefreshTask(owner, 0))
                // Incidents pass -1 as the second tab argument, while notices and roadworks pass
                // their stored index.
                owner.selectTab(
                    owner.pageIndex,
                    -1
                )
            }
            1 -> {
                owner.stopAutoUpdate()
                owner.coroutineScope.launch {
                    owner.noticeDataList
                }
                owner.activity.postActionTask(500L, OblaLioRefreshTask(owner, 1))
                owner.selectTab(
                    owner.pageIndex,
                    owner.noticeIndex
                )
            }
            else -> {
                owner.stopAutoUpdate()
                owner.coroutineScope.launch {
                    owner.roadworkDataList
                }
                owner.activity.postActionTask(500L, OblaLioRefreshTask(owner, 2))
                owner.selectTab(
                    owner.pageIndex,
                    owner.roadworkIndex
                )
            }
        }
    }
}
