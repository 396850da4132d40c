package listener

import android.view.View
import com.galbefen.activity.KeypadActivity

/** Keypad page buttons: kind 0 the speaker (opens the main screen on its first page), kind 1 cancel (closes the page). */
class KeypadClickListener(private val activity: KeypadActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> activity.resultLauncher.launch(0)
            else -> activity.finish()
        }
    }
}
