package com.galbefen

import app.util2.Utils
import androidx.window.layout.c_2
import androidx.window.layout.j_2
import wf.e_2

class FoldStateCollector(
  private val activity: MainActivity
) : e_2<j_2> {

  /**
   * Only the first entry of that type is checked. The tabletop and book checks take priority over
   * the generic fold check.
   */
  override suspend fun c(layoutInfo: j_2) {
    val foldingFeature = layoutInfo.a().filterIsInstance<c_2>().firstOrNull()
    if (activity.isTabletopMode(foldingFeature)) {
      Utils.log("MainActivity", "[fold] enterTabletopMode 1")
    } else if (activity.isBookMode(foldingFeature)) {
      Utils.log("MainActivity", "[fold] enterBookMode 1")
    } else if (activity.isFoldFeature(foldingFeature)) {
      // The !! throws if foldingFeature is null at this point.
      if (foldingFeature!!.a() == c_2.a_2.c) {
        Utils.log("MainActivity", "[fold] enterTabletopMode 2")
      } else {
        Utils.log("MainActivity", "[fold] enterBookMode 2")
      }
    }
  }
}
