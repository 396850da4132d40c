/*
 * Dismisses the owner's dialog on click; mode zero and every other value take the same path.
 */
package app.ui3

import android.view.View

class DialogDismissListener3(private val owner: BookmarkDialog2, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                owner.dialog.dismiss()
            }
            else -> {
                owner.dialog.dismiss()
            }
        }
    }
}
