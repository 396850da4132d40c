package app.callbacks

import app.tordato.BookmarkDeleteHelper
import com.galbefen.MainActivity
import ui.routegrid.RouteGrid

/**
 * The action button of a live traffic image dialog opened from a bookmark grid (kind 3, owner a
 * RouteGrid): asks before deleting the bookmark with the id the button passes.
 */
class ActionCallback(private val kind: Int, private val owner: Any) : (String) -> Unit {
    override fun invoke(id: String) {
        BookmarkDeleteHelper.showDeleteBookmarkDialog((owner as RouteGrid).context as MainActivity, id)
    }
}
