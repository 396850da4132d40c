/*
 * Click listener that dismisses the GeneralDialog's dialog whatever its kind is. The cast throws
 * ClassCastException if owner.dialog is not an android.app.Dialog.
 */
package app.ui3

import android.view.View
import app.binding.GeneralDialog

class DismissFieldDialogClickListener(
    private val owner: GeneralDialog,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                (owner.dialog as android.app.Dialog).dismiss()
            }
            else -> {
                (owner.dialog as android.app.Dialog).dismiss()
            }
        }
    }
}
