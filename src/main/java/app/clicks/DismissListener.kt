package app.clicks

import android.content.DialogInterface
import app.dialog.CloseableDialogHelper
import app.ui3.GeneralRecyclerDialog
import app.util2.UiHelper

/**
 * What happens when one of the app's dialogs closes, by kind: the closeable dialog is marked
 * closed (12), the recycler dialog stops its pending timeout (4); the others only log.
 */
class DismissListener(private val kind: Int, private val target: Any?) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            12 -> (target as? CloseableDialogHelper)?.shown = false
            4 -> (target as? GeneralRecyclerDialog)?.let { d -> d.timeoutRunnable?.let { d.mainHandler.removeCallbacks(it) } }
            else -> UiHelper.logDebug("dialog $kind dismissed")
        }
    }
}
