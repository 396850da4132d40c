/*
 * Reacts to a tap on a shortcut edit control according to the value of action. Actions 0 and 2
 * open a confirmation dialog whose confirm button is a ShortCutRemoveConfirmListener, given action
 * 0 or 1, so nothing is removed until the user confirms. Action 1 and every other value append
 * buttonType to the owner's savedShortcuts and refresh at once. All state lives on the owner,
 * which is read and changed directly.
 */
package app.home

import android.view.View
import app.binding.GeneralDialog
import app.ui3.DialogButtonClickListener
import com.galbefen.R

class ShortCutEditClickListener(
    val owner: ShortcutSettingManager,
    val buttonType: String,
    val action: Int
) : View.OnClickListener {

        override fun onClick(view: View) {
            when (action) {
                // The dialog is created first because the confirm listener needs it in order to
                // dismiss it after removing.
                0 -> {
                    val dialog = GeneralDialog(owner.activity)
                    dialog.show(
                        owner.activity.getString(R.string.shortcut_remove),
                        "",
                        owner.activity.getString(R.string.general_cancel),
                        owner.activity.getString(R.string.general_confirm),
                        DialogButtonClickListener(dialog, 17),
                        ShortCutRemoveConfirmListener(
                            owner = owner,
                            buttonType = buttonType,
                            dialog = dialog,
                            action = 0
                        ),
                        false
                    )
                }

                1 -> {
                    // The flag is raised before refreshShortcuts, so the refresh already sees it
                    // set.
                    owner.dataLoaded = true
                    owner.savedShortcuts.add(buttonType)
                    owner.refreshShortcuts()
                }

                2 -> {
                    val dialog = GeneralDialog(owner.activity)
                    dialog.show(
                        owner.activity.getString(R.string.shortcut_remove),
                        "",
                        owner.activity.getString(R.string.general_cancel),
                        owner.activity.getString(R.string.general_confirm),
                        DialogButtonClickListener(dialog, 18),
                        ShortCutRemoveConfirmListener(
                            owner = owner,
                            buttonType = buttonType,
                            dialog = dialog,
                            action = 1
                        ),
                        false
                    )
                }

                else -> {
                    // Same as action 1: any unknown action value falls through to adding the
                    // shortcut.
                    owner.dataLoaded = true
                    owner.savedShortcuts.add(buttonType)
                    owner.refreshShortcuts()
                }
            }
        }

    }
