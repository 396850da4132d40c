/*
 * Confirms a shortcut removal: whatever the action, it raises the owner's dataLoaded flag, removes
 * buttonType from savedShortcuts, refreshes, and only then dismisses its dialog.
 */
package app.home

import android.view.View
import app.binding.GeneralDialog

class ShortCutRemoveConfirmListener(
    val owner: ShortcutSettingManager,
    val buttonType: String,
    val dialog: GeneralDialog,
    val action: Int
) : View.OnClickListener {

        override fun onClick(view: View) {
            when (action) {
                0 -> {
                    owner.dataLoaded = true
                    owner.savedShortcuts.remove(buttonType)
                    owner.refreshShortcuts()
                    // Dismissed last, so the dialog stays up if the refresh throws.
                    dialog.dismiss()
                }

                else -> {
                    owner.dataLoaded = true
                    owner.savedShortcuts.remove(buttonType)
                    owner.refreshShortcuts()
                    dialog.dismiss()
                }
            }
        }

    }
