package app.header

import android.view.View

/**
 * Views of the scrolling header row (header_scroll_view): the content row, the left and right
 * arrows and their buttons, and the root. kind is the layout's number (4).
 */
class HeaderScrollBinding(
    val contentView: View,
    val leftArrow: View,
    val leftButton: View,
    val rightArrow: View,
    val rightButton: View,
    val headerScrollView: View,
    val kind: Int
) {
    /** The root, whose colour is the header's background. */
    val backgroundView: View get() = headerScrollView
    // region the slots under the names of the nearby car park result view (NearbyCarparkView)
    /** Its root, content row, search button and label, and content label (kind 6 of the car park click listener keeps the activity there). */
    val nearbyCarparkRootLayout: View get() = headerScrollView
    val nearbyCarparkContentLayout: View get() = contentView
    val nearbyCarparkGoView: View get() = rightButton
    val nearbyCarparkSearchGoLabel: View get() = rightArrow
    val nearbyCarparkContentLabel: Any get() = leftArrow
    // endregion
}
