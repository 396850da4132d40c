/*
 * A click listener that moves one shortcut type between OtherFunctionDialog's added and unadded
 * collections, then refreshes the unadded views and reloads the pages. Modes 1 and 3 add the
 * shortcut and save the collections. Modes 0 and 2 remove it without saving. Any other mode opens
 * the shortcut instead.
 */
package app.ui3

import android.view.View
import app.util2.UiHelper

class ShortcutClickListener(
    val owner: OtherFunctionDialog,
    val shortCutType: String,
    val mode: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                owner.unAddedShortCuts.add(shortCutType)
                owner.addedShortCuts.remove(shortCutType)
                owner.updateUnAddedViews()
                owner.reloadPages()
            }

            1 -> {
                owner.unAddedShortCuts.remove(shortCutType)
                owner.addedShortCuts.add(shortCutType)
                owner.updateUnAddedViews()
                owner.saveShortCuts()
                owner.reloadPages()
            }

            2 -> {
                owner.addedShortCuts.remove(shortCutType)
                owner.unAddedShortCuts.add(shortCutType)
                owner.updateUnAddedViews()
                owner.reloadPages()
            }

            3 -> {
                UiHelper.logDebug("functionnnn B clicked shortCutType $shortCutType")
                owner.unAddedShortCuts.remove(shortCutType)
                owner.addedShortCuts.add(shortCutType)
                owner.updateUnAddedViews()
                owner.saveShortCuts()
                owner.reloadPages()
            }

            else -> {
                // Only this path dismisses the dialog, after the shortcut is opened through the
                // owner's activity.
                UiHelper.openShortcut(owner.activity, shortCutType)
                owner.dialog.dismiss()
            }
        }
    }
}
