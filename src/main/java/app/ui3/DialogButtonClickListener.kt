package app.ui3

import android.app.Dialog
import android.view.View
import app.binding.GeneralDialog

/**
 * Click listener for [GeneralDialog] buttons. Modes 1 and 2 dismiss the
 * dialog; every other mode hands the click to [GeneralDialog.onButtonClick].
 */
class DialogButtonClickListener(
    private val owner: GeneralDialog,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            // Throws ClassCastException if owner.dialog is not a Dialog.
            1, 2 -> (owner.dialog as Dialog).dismiss()
            else -> owner.onButtonClick()
        }
    }
}
