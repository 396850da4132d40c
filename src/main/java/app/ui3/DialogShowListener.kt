package app.ui3

import android.content.DialogInterface
import app.util2.UiHelper

/** Told when one of the general dialogs is shown, by kind: 0 GeneralDialog, 1 GeneralDialogBuilder; it logs the show. */
class DialogShowListener(private val kind: Int, private val target: Any?) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        UiHelper.logDebug("dialog $kind shown: $target")
    }
}
