/*
 * Click listener that dismisses the owning OnStreetParkDialog's dialog, and every kind value takes
 * this same path.
 */
package app.ui3

import android.view.View

class DismissDialogClickListener(
    private val owner: OnStreetParkDialog,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                owner.dialog.dismiss()
            }
            else -> {
                owner.dialog.dismiss()
            }
        }
    }
}
