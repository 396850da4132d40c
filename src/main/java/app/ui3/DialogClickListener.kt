/*
 * Handles taps on SetRideOptionDialog's buttons, with the mode fixed at construction. The non-zero
 * path shows a new GeneralDialogBuilder dialog and leaves the owner dialog open.
 */
package app.ui3

import android.view.View
import com.galbefen.R

// Mode 0 closes the dialog; other modes show the server-updating error.
class DialogClickListener(
    private val owner: SetRideOptionDialog,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> owner.dialog.dismiss()
            else -> {
                val message = owner.activity.getString(R.string.error_server_updating_route)
                GeneralDialogBuilder(owner.activity).createDialog(0, "", -1, message).show()
            }
        }
    }

}
