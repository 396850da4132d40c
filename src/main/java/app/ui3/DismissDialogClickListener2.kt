/*
 * A click listener that dismisses the QuickSearchDialogs host's dialog. The cast throws if that
 * field holds anything other than a Dialog.
 */
package app.ui3

import android.app.Dialog
import android.view.View
import app.quicksearch.QuickSearchDialogs

class DismissDialogClickListener2(
    val host: QuickSearchDialogs,
    val kind: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (kind == 0) {
            (host.dialog as Dialog).dismiss()
        } else {
            (host.dialog as Dialog).dismiss()
        }
    }
}
