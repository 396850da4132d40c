package app.ui3

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Touches on the quick search sheet's empty view (0), keyword view (1), history list (2) and route
 * list (3): a touch down hides the keyboard. Returning false lets the view handle the touch too.
 */
class CoroutineErrorHandler(private val owner: NewQuickSearchDialog, private val kind: Int) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            val imm = owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        return false
    }
}
