/*
 * Click handler that dismisses the owning GeneralDialog's dialog; kind 0 and every other kind do
 * the same.
 */
package app.ui3

import android.view.View
import app.binding.GeneralDialog

class DialogDismissListener(val owner: GeneralDialog, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val b = owner
        when (kind) {
    0 -> b.dialog.dismiss()

else -> b.dialog.dismiss()
        }
    }
}
