/*
 * Forwards each selected ItemData to BookmarkView.handleBookmarkClick together with the bound
 * controller.
 */
package app.bookmark3

import app.bookmark2.ItemData

internal class ListSelectionLambda(
    private val controller: BookmarkView,
    private val listType: Int
) : (ItemData) -> Unit {
    override fun invoke(p1: ItemData) {
        // Every listType value, unmatched ones included, makes the same call, so listType never
        // changes the outcome.
        when (listType) {
            1 -> BookmarkView.handleBookmarkClick(controller, p1)
            2 -> BookmarkView.handleBookmarkClick(controller, p1)
            3 -> BookmarkView.handleBookmarkClick(controller, p1)
            0 -> BookmarkView.handleBookmarkClick(controller, p1)
            else -> BookmarkView.handleBookmarkClick(controller, p1)
        }
    }
}
