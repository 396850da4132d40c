/*
 * Closes the bookmark editor dialog on a click and then, depending on the mode fixed at
 * construction, does nothing more, saves the edited name, or opens a delete confirmation. The save
 * branch takes the bookmark ID from the owner's JSON data and the name from its edit field, then
 * hands both to UiHelper.updateBookmark. The delete branch builds a GeneralDialog and wires it to
 * a DialogButtonClickListener and a ClickAction.
 */
package app.ui3

import android.view.View
import android.widget.EditText
import org.json.JSONObject
import app.binding.GeneralDialog
import app.ui2.ClickAction
import app.util2.UiHelper
import com.galbefen.R

/** Handles click events in the bookmark editor dialog (close, save, delete). */
class BookmarkClickListener(
    private val owner: BookmarkDialog2,
    private val mode: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                // Close without editing
                owner.dismiss()
            }
            // Mode 1 behaves exactly like mode 0; any mode above 2, or below 0, falls through to
            // the delete branch.
            1 -> {
                owner.dismiss()
            }
            2 -> {
                // Edit and save changes
                owner.dismiss()
                // getString throws JSONException when "ID" is absent, and that exception is not
                // caught here; the dialog is already dismissed by then.
                val id = (owner.data as JSONObject).getString("ID")
                val newName = (owner.editBookmarkDialogNameField as EditText).text.toString()
                UiHelper.updateBookmark(owner.activity, "LOCATION", id, "EDIT", newName)
            }
            else -> {
                // Show delete confirmation
                owner.dismiss()
                val context = owner.activity
                val generalDialog = GeneralDialog(context)
                val confirmListener = DialogButtonClickListener(generalDialog, 0)
                val cancelListener = ClickAction(20, owner, generalDialog)
                val title = context.getString(R.string.general_delete_bookmark)
                val cancel = context.getString(R.string.general_cancel)
                val confirm = context.getString(R.string.general_confirm)
                // The message argument is empty and the final false is passed through to
                // showDialog unchanged.
                generalDialog.showDialog(title, "", cancel, confirm, confirmListener, cancelListener, false)
            }
        }
    }
}
