/*
 * Closes the owning DialogController on click; the stored mode makes no difference, as both
 * branches call close.
 */
package app.ui3

import android.view.View

class ProgressDialogClickListener : View.OnClickListener {

    private val owner : DialogController
    private val mode : Int

    constructor(owner: DialogController, mode : Int) {
        this.owner = owner
        this.mode = mode
    }

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                owner.close()
            }
            else -> {
                owner.close()
            }
        }
    }
}
