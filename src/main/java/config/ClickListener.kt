package config

import android.view.View
import app.util2.UiHelper
import com.galbefen.MainActivity

/**
 * The confirm button of a two-button dialog (ShowTwoButtonDialogTask, kind 6): the click is logged
 * under [eventName] and recorded as [recordAction]. Written from its one caller, which builds it
 * before the dialog and hands it to ClickAction 22 (that dismisses the dialog first).
 */
class ClickListener(
    private val eventName: String,
    private val activity: MainActivity,
    private val recordAction: String,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            else -> {
                activity.logEvent(eventName)
                UiHelper.recordAction(recordAction)
            }
        }
    }
}
