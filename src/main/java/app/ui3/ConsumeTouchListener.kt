package app.ui3

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Kinds 0 to 4 are the lists of the quick search sheet: they keep the sheet from taking their
 * drag (their parent may not intercept) and scroll themselves. Every other kind swallows the touch
 * so that it never reaches the map below. The Boolean form swallows it unless the view is
 * clickable.
 */
class ConsumeTouchListener(private val kind: Int, private val clickable: Boolean = false) : View.OnTouchListener {
    constructor(clickable: Boolean) : this(5, clickable)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (kind in 0..4) {
            view.parent?.requestDisallowInterceptTouchEvent(event.actionMasked != MotionEvent.ACTION_UP)
            return false
        }
        return !clickable
    }
}
