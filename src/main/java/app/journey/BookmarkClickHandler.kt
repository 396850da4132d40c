/*
 * Click callback that receives a location id. When action is 0 it opens the delete-bookmark dialog
 * for that id. Any other action value adds the id as a bookmark through BookmarkInserter.
 */
package app.journey

import app.tordato.BookmarkDeleteHelper

class BookmarkClickHandler(val owner: JourneyTimeView, val action: Int) : ((String) -> Unit) {

    override operator fun invoke(id: String) {
        when (action) {
            0 -> {
                val act = owner.getActivity()
                BookmarkDeleteHelper.showDeleteBookmarkDialog(act, id)
            }
            else -> {
                val act = owner.getActivity()
                BookmarkInserter.addBookmark(act, id)
            }
        }
    }
}
