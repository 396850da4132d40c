package androidx.appcompat.widget

import android.view.ViewTreeObserver
import app.menu.StandardMenuPopup

/**
 * Global layout listener of several owners, chosen by kind: the menu popup (3) follows its anchor,
 * shown again where the anchor now stands, or dismissed once the anchor is gone. Other kinds do
 * nothing.
 */
class AnchorLayoutListener(private val kind: Int, private val owner: Any) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        when (kind) {
            3 -> {
                val popup = owner as StandardMenuPopup
                // A modal popup keeps its place; only a non-modal one moves with its anchor.
                if (popup.isShowing && !popup.popup.isModal) {
                    val anchor = popup.anchorView
                    if (anchor == null || !anchor.isShown) popup.dismiss() else popup.popup.show()
                }
            }
        }
    }
}
