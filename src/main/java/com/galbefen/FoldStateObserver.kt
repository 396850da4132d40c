package com.galbefen

import androidx.window.layout.f_2
import tf.d0_2

class FoldStateObserver(private val activity: MainActivity) {
  // Collects the window layout updates of the activity
  suspend operator fun invoke(scope: d0_2) {
    // Each update goes to a FoldStateCollector built for this activity.
    f_2.Companion.d(activity).a(activity).b(FoldStateCollector(activity))
  }
}
