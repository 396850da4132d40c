package com.galbefen

import androidx.window.layout.WindowInfoTracker
import kotlinx.coroutines.CoroutineScope

class FoldStateObserver(private val activity: MainActivity) {
  // Collects the window layout updates of the activity
  suspend operator fun invoke(scope: CoroutineScope) {
    // Each update goes to a FoldStateCollector built for this activity.
    WindowInfoTracker.getOrCreate(activity).windowLayoutInfo(activity).collect(FoldStateCollector(activity))
  }
}
