/*
 * Sorts each window layout update from a foldable display into tabletop or book posture, and only
 * logs the result. Only the first reported folding feature is used. Half-opened folds are sorted
 * by hinge orientation; flat folds count only when they separate the display.
 */
package app.util2

import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowLayoutInfo
import com.galbefen.MainActivity
import kotlinx.coroutines.flow.FlowCollector

class FoldStateCollector(private val activity: MainActivity) : FlowCollector<WindowLayoutInfo> {
    override suspend fun emit(value: WindowLayoutInfo) {
        // firstOrNull gives null when no fold is reported, so every safe-call check below fails
        // and nothing is logged.
        val foldingFeature =
            (value.displayFeatures.filterIsInstance<FoldingFeature>()).firstOrNull()
        if (foldingFeature?.state == FoldingFeature.State.HALF_OPENED &&
            foldingFeature.orientation == FoldingFeature.Orientation.HORIZONTAL
        ) {
            Utils.logTrace("[fold] enterTabletopMode 1")
        } else if (foldingFeature?.state == FoldingFeature.State.HALF_OPENED &&
            foldingFeature.orientation == FoldingFeature.Orientation.VERTICAL
        ) {
            Utils.logTrace("[fold] enterBookMode 1")
        } else if (foldingFeature?.state == FoldingFeature.State.FLAT) {
            // A flat hinge separates the display like a half-opened fold
            if (foldingFeature.isSeparating) {
                // A horizontal hinge splits the display into top and bottom halves, which is
                // tabletop; any other orientation is treated as book.
                if (foldingFeature.orientation == FoldingFeature.Orientation.HORIZONTAL) {
                    Utils.logTrace("[fold] enterTabletopMode 2")
                } else {
                    Utils.logTrace("[fold] enterBookMode 2")
                }
            }
        }
    }
}
