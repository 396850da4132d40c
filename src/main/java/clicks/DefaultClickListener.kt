package clicks

import android.view.View
import app.util2.UiHelper

/**
 * Placeholder listener a button holds until its page sets the real one; a tap is only logged with
 * the button's position.
 */
class DefaultClickListener(private val position: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        UiHelper.logDebug("[header] button $position has no action yet")
    }
}
