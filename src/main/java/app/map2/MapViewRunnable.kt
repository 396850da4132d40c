/*
 * Runnable whose mode picks one map-view state change: mode 0 resets the move counter, mode 1 may
 * report a single click, mode 2 clears zoomingOut, and any other mode clears zoomingIn.
 */
package app.map2

import com.galbefen.Main
import com.galbefen.map.MwyMapView

class MapViewRunnable(
    private val view: MwyMapView,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                view.moveCount = 0
            }
            1 -> {
                // A click is reported only when touchAction is 1, neither Main flag blocks or
                // pauses clicks, and moveCount is still 0 after its last reset, so a touch that
                // moved is not reported as a click.
                if (view.touchAction == 1) {
                    if (!Main.blockMapClick && !Main.pauseMapClick) {
                        app.text.SharedHelpers.logInt(view.moveCount, "[full map] actionMoveCount: ")
                        if (view.moveCount == 0 && view.mapEventListener != null) {
                            // The listener is copied into a local and checked again, so a null
                            // value at call time skips the click.
                            val listener = view.mapEventListener
                            if (listener != null) {
                                listener.onSingleClick()
                            }
                        }
                    }
                }
            }
            2 -> {
                view.zoomingOut = false
            }
            else -> {
                view.zoomingIn = false
            }
        }
    }
}
