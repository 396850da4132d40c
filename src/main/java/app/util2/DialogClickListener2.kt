package app.util2

import android.content.DialogInterface

/** Button of an alert dialog that only closes it (kind 1: "continue" and "confirm" buttons). */
class DialogClickListener2(@JvmField val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
