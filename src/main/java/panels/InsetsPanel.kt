package panels

import android.view.View

/** A panel that keeps clear of the system bars: the insets given become its padding. */
class InsetsPanel(val view: View) {
    var leftInset = 0
    var topInset = 0
    var rightInset = 0

    fun applyInsets() {
        view.setPadding(leftInset, topInset, rightInset, view.paddingBottom)
    }
}
