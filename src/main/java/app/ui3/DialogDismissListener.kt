package app.ui3

import android.view.View
import app.binding.HeaderScrollBinding

class DialogDismissListener(val owner: HeaderScrollBinding, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val b = owner
        // Both kinds dismiss the same dialog.
        when (kind) {
    0 -> b.dialog.dismiss()

else -> b.dialog.dismiss()
        }
    }
}
