package app.util2

import com.galbefen.Main
import com.galbefen.MainActivity

/**
 * Delayed action: 0 finishes the sfv callback, any other value resets the taxi view.
 */
class DeferredActionLambda(private val activity: MainActivity, private val t: Int) : Function0<Unit> {
    /**
     * Only 0 is special; TransportSearchAction passes 1 to reset the taxi view after a delay.
     */
    override fun invoke() = when (t) {
        0 -> {
            activity.runOnUiThread(MainActivityTask(activity, 14))
            Main.sfvInProgress = false
            Unit
        }
        else -> activity.taxiView().resetView()
    }
}
