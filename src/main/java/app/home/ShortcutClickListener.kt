/*
 * Click listener for items of a ShortCutPagerAdapter. Mode 1 closes overlays and opens the
 * shortcut named by shortCutType; mode 0 and every other mode take the same removal path. Removal
 * is refused with a confirm-only dialog stating the minimum count while the first entry of
 * shortCutData holds no more items than columnCount.
 */
package app.home

import android.view.View
import app.ui3.GeneralDialog
import app.util2.UiHelper
import com.galbefen.R

class ShortcutClickListener(
    private val owner: ShortCutPagerAdapter,
    private val shortCutType: String,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // E.g. with columnCount 4, four shortcuts show the dialog and nothing is removed,
                // while five allow removal; a null entry 0 throws.
                if ((owner.shortCutData[0]!! as ArrayList<*>).size <= owner.columnCount) {
                    val dialog = GeneralDialog(owner.activity)
                    val dialogMessage = owner.activity.getString(R.string.general_minimum_shortcut) + " " + owner.columnCount
                    val confirmText = owner.activity.getString(R.string.general_confirm)
                    dialog.buildDialog(-1, dialogMessage, -1, confirmText).show()
                } else {
                    owner.activity.shortcutEditor().removeShortcut(shortCutType)
                }
            }
            1 -> {
                owner.activity.dismissOverlays()
                UiHelper.openShortcut(owner.activity, shortCutType)
            }
            else -> {
                if ((owner.shortCutData[0]!! as ArrayList<*>).size <= owner.columnCount) {
                    val dialog = GeneralDialog(owner.activity)
                    val message = owner.activity.getString(R.string.general_minimum_shortcut) + " " + owner.columnCount
                    val confirm = owner.activity.getString(R.string.general_confirm)
                    dialog.buildDialog(-1, message, -1, confirm).show()
                } else {
                    owner.activity.shortcutEditor().removeShortcut(shortCutType)
                }
            }
        }
    }
}
