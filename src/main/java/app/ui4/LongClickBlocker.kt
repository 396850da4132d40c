package app.ui4

import android.view.View

/** Takes every long press and does nothing with it, so the view gets no long-click handling. */
class LongClickBlocker : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean = true
}
