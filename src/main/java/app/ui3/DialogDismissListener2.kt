/*
 * Dismisses the owner builder's dialog when the view is clicked, and every action value, 0 or not,
 * takes the same path.
 */
package app.ui3

import android.view.View

class DialogDismissListener2(
    val owner: GeneralDialogBuilder,
    val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                owner.dialog.dismiss()
            }
            else -> {
                owner.dialog.dismiss()
            }
        }
    }
}
