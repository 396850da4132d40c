/*
 * Runs as a posted UI-handler task. Mode 0 only hides the loading dialog. Any other mode may
 * refetch car park details, then logs both times and hides the dialog.
 */
package app.bookmark3

import app.util2.UiHelper

internal class CarParkRefreshTask(
    private val controller: BookmarkView,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> controller.activity.loadingDialog.hide()
            else -> {
                // Car park details are refetched at most every 30 seconds
                val now = System.currentTimeMillis()
                // The gap must be strictly over 30000 ms: with now 100000 and a last refresh at
                // 80000 the gap is 20000, so no fetch happens.
                if (now - controller.lastRefreshMillis > 30000L) {
                    controller.fetchCarParkDetails()
                    // The time is read again after the fetch returns, so the next 30-second window
                    // counts from the end of this fetch.
                    controller.lastRefreshMillis = System.currentTimeMillis()
                }
                UiHelper.logDebug("UPDATE CARPARK TIME =${System.currentTimeMillis()}||${controller.lastRefreshMillis}")
                controller.activity.loadingDialog.hide()
            }
        }
    }
}
