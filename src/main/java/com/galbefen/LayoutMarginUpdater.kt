/*
 * One-shot layout callback that unregisters the activity's global layout listener and sets the
 * layout's bottom margin to bottomMargin, or to zero when hasBottomMargin is false.
 */
package com.galbefen

import android.view.ViewGroup
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

class LayoutMarginUpdater(
  private val layout: LinearLayout,
  private val activity: MainActivity,
  private val hasBottomMargin: Boolean,
  private val bottomMargin: Ref.IntRef
) : () -> Unit {

  fun applyBottomMargin() {
    // The listener is removed and cleared first so that later layout passes do not run this again.
    layout.viewTreeObserver.removeOnGlobalLayoutListener(activity.layoutListener)
    activity.layoutListener = null
    if (hasBottomMargin) {
      (layout.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, bottomMargin.element)
      // Assigning the params back makes the layout apply the changed margin.
      layout.layoutParams = layout.layoutParams as ViewGroup.MarginLayoutParams
    } else {
      (layout.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0)
      layout.layoutParams = layout.layoutParams as ViewGroup.MarginLayoutParams
    }
  }

  override fun invoke() {
    applyBottomMargin()
  }
}
