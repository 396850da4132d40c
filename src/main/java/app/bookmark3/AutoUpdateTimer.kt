/*
 * Runs a periodic auto-update loop whose mode picks the work: car park details, car park details
 * plus favourite sync, or history sync. The work is launched on the controller's coroutine scope
 * only while the activity's auto-update flag is on. Every branch reposts this same instance on the
 * auto-update handler after the shared interval, so the loop keeps checking the flag even while
 * updates are off.
 */
package app.bookmark3

import com.galbefen.Main
import kotlinx.coroutines.launch

class AutoUpdateTimer(
    private val controller: BookmarkView,
    private val mode: Int
) : Runnable {
    // Each run reschedules itself on the auto-update handler
    override fun run() {
        when (mode) {
            0 -> {
                if (controller.activity.autoUpdateEnabled) {
                    controller.scope.launch { controller.fetchCarParkDetails() }
                }
                controller.activity.autoUpdateHandler.postDelayed(this, Main.autoUpdateInterval)
            }
            1 -> {
                if (controller.activity.autoUpdateEnabled) {
                    controller.scope.launch { controller.fetchCarParkDetails() }
                    // This coroutine is launched apart from the fetch above, so the two have no
                    // fixed order, and it passes its own coroutine scope to the sync call.
                    controller.scope.launch { FavouriteSyncLambda(controller).invoke(this) }
                }
                controller.activity.autoUpdateHandler.postDelayed(this, Main.autoUpdateInterval)
            }
            else -> {
                if (controller.activity.autoUpdateEnabled) {
                    controller.scope.launch { HistorySyncLambda(controller).invoke(this) }
                }
                controller.activity.autoUpdateHandler.postDelayed(this, Main.autoUpdateInterval)
            }
        }
    }
}
