/*
 * Handles the owner dialog's buttons by mode: 0 enters edit mode, 1 leaves it, and any other value
 * closes the dialog. Edit mode hides the all and tdapp views, shows the un-added view with its
 * horizontal scroller, reloads pages and swaps the edit button for the finish button.
 */
package app.ui3

import android.view.View

class OtherFunctionClickListener(private val owner : OtherFunctionDialog, val mode : Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                owner.allView.visibility = View.GONE
                owner.tdappView.visibility = View.GONE
                owner.unAddedView.visibility = View.VISIBLE
                owner.horizontalScrollView.visibility = View.VISIBLE
                owner.reloadPages()
                owner.editBtn.visibility = View.GONE
                owner.editFinishBtn.visibility = View.VISIBLE
            }
            1 -> {
                // Undoes every visibility set by mode 0 but does not reload pages.
                owner.allView.visibility = View.VISIBLE
                owner.tdappView.visibility = View.VISIBLE
                owner.unAddedView.visibility = View.GONE
                owner.horizontalScrollView.visibility = View.GONE
                owner.editBtn.visibility = View.VISIBLE
                owner.editFinishBtn.visibility = View.GONE
            }
            else -> {
                // Section data reloads on every close; only when the owner reports a change are
                // the filter reset to "XX" and pendingX to -1.
                owner.activity.homeView.sectionManager.reloadData()
                if (owner.changed) {
                    val homeView = owner.activity.homeView
                    homeView.currentFilter = "XX"
                    owner.activity.homeView.pendingX = -1
                }
                owner.dialog.dismiss()
            }
        }
    }
}
