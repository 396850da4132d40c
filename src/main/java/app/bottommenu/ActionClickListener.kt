package app.bottommenu

import android.view.View

/**
 * Click listener for an [MtrEtaView].
 *
 * - `action` 0: calls `handleHeaderAction` on the activity.
 * - any other `action`: shows the last update time, passes `carLoadingMap` to the activity
 *   and fetches the ETA again.
 */
class ActionClickListener(
    private val host: MtrEtaView,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            // Only 0 opens the header action; every other value, not just 1, takes the refresh
            // branch below.
            0 -> host.context.goBack()
            else -> {
                host.showLastUpdateTime()
                val mainActivity = host.context
                mainActivity.updateCarLoading(host.carLoadingMap)
                host.fetchEta(true)
            }
        }
    }
}
