/*
 * Receives window layout updates, takes the first folding feature if there is one, and logs the
 * posture that the activity's checks report. It does nothing beyond logging.
 */
package com.galbefen

import app.util2.Utils
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowLayoutInfo
import kotlinx.coroutines.flow.FlowCollector

class FoldStateCollector(
  private val activity: MainActivity
) : FlowCollector<WindowLayoutInfo> {

  override suspend fun emit(layoutInfo: WindowLayoutInfo) {
    val foldingFeature = layoutInfo.displayFeatures.filterIsInstance<FoldingFeature>().firstOrNull()
    // The checks run in order, so a feature that counts as tabletop is never tested for book mode.
    if (activity.isTabletopMode(foldingFeature)) {
      Utils.log("MainActivity", "[fold] enterTabletopMode 1")
    } else if (activity.isBookMode(foldingFeature)) {
      Utils.log("MainActivity", "[fold] enterBookMode 1")
    } else if (activity.isFoldFeature(foldingFeature)) {
      // For any other fold, a horizontal one is logged as tabletop and a vertical one as book.
      if (foldingFeature!!.orientation == FoldingFeature.Orientation.HORIZONTAL) {
        Utils.log("MainActivity", "[fold] enterTabletopMode 2")
      } else {
        Utils.log("MainActivity", "[fold] enterBookMode 2")
      }
    }
  }
}
