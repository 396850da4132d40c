/*
 * Asks the user to confirm deleting a bookmark in a dialog with cancel and confirm buttons. Only
 * the confirm listener is given the bookmark id; the cancel listener gets just the dialog.
 */
package app.tordato

import app.binding.GeneralDialog
import app.ui2.TaggedClickListener
import app.ui3.DialogButtonClickListener

import com.galbefen.MainActivity
import com.galbefen.R

import app.util2.UiHelper

object BookmarkDeleteHelper {

    fun showDeleteBookmarkDialog(
        context: MainActivity,
        id: String
    ) {
        UiHelper.logDebug("CALL BACK FROM LIVE TRAFFIC DELETE BOOKMARK =${id}")
        val bindings = GeneralDialog(context)
        val negListener = DialogButtonClickListener(bindings, 10)
        val posListener = TaggedClickListener(id, bindings, context, 5)
        // The title is the delete-bookmark string and the message is left empty.
        bindings.show(
            context.getString(R.string.general_delete_bookmark),
            "",
            context.getString(R.string.general_cancel),
            context.getString(R.string.general_confirm), negListener, posListener,
            false
        )
    }
}
