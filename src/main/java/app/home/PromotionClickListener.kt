/*
 * Click handler whose mode chooses the action: 0 navigates to the home view unless it is already
 * shown, 1 and 2 dismiss the owner's promotion dialog, and any other value opens the BOOKMARK
 * shortcut.
 */
package app.home

import android.view.View
import app.util2.UiHelper

class PromotionClickListener(private val owner : HomeSearchView, private val mode : Int) : View.OnClickListener {
    override fun onClick(view : View?) {
        when(mode) {
            0 -> {
                if (!owner.activity.getPageStatus().isHomeShown) {
                    owner.activity!!.getNavigator().navigateTo("homeView", "")
                }
            }
            1 -> {
                owner.promotionDialog.dialog.dismiss()
            }
            2 -> {
                owner.promotionDialog.dialog.dismiss()
            }
            else -> {
                UiHelper.openShortcut(owner.activity, "BOOKMARK")
            }

        }
    }
}
